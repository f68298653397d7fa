/*
 * Books a new order. Every row opens a picker screen, and onActivityResult stores what comes back
 * into the matching field and label. Commit checks car, time and place, then builds the whole
 * order as JSON on the UI thread, with each photo read and Base64-encoded inline, and posts it
 * through NetThread. mHandler reads ResultSign from the reply: 0 closes the screen after a second,
 * anything else re-enables commit. The default contact, phone and place come from UserData.
 */
package com.nordano.fixcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.ScreenUtil;
import com.nordano.common.UserData;
import com.nordano.widget.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Books a new order of the "type" extra (1 事故, 2 故障, 3 保养, 4 救援). Each row opens its picker
 * with startActivityForResult and the picker's result code tells onActivityResult what came back.
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout button_back;
	private TextView title;
	private EditText linkman, linkphone;
	private LinearLayout button_car, button_miles, button_baoyang, button_time, button_address;
	private TextView carInfo, carMiles, baoyang, time, address;
	private LinearLayout baoanLayout;
	private EditText baoanhao, customerNo, describle;
	private LinearLayout imageLayout;
	private ImageView button_addImage;
	private LinearLayout imageContail;
	private TextView button_commit;
	private RelativeLayout loadingLayout;

	private BitmapUtils bitmapUtils;
	private int width;

	/**
	 * Read once from the Intent; a missing extra gives -1, which leaves the title empty and shows
	 * mileage but hides the other optional rows.
	 */
	private int type;
	/**
	 * -1 until a car is picked; submit asks for a car while it stays so.
	 */
	private int carID = -1;
	/**
	 * Empty-string defaults, so an unpicked optional value is sent as "" rather than null.
	 */
	private String carInfoString = "";
	private String carMilesString = "";
	private String baoyangString = "";
	private String timeString = "";
	/**
	 * May start null when UserData.csAddress is unset; commit checks for both null and "".
	 */
	private String addressString;
	/**
	 * Only changed by UserData or by the address picker, so they always match addressString's
	 * source.
	 */
	private double lng, lat;
	/**
	 * Paths of the chosen photos, in the order their thumbnails show.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		initView();
	}

	private void initView() {
		type = getIntent().getIntExtra("type", -1);

		// Thumbnails are one sixth of the screen width, e.g. 180 px on a 1080 px screen.
		width = ScreenUtil.getScreenWidth(this) / 6;
		bitmapUtils = new BitmapUtils(getApplication());
		bitmapUtils.configDefaultLoadingImage(R.drawable.friends_sends_pictures_no);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.friends_sends_pictures_no);
		// Caps decoded thumbnails at the thumbnail size, so full photos are not held in memory.
		bitmapUtils.configDefaultBitmapMaxSize(width, width);

		button_back = (LinearLayout) findViewById(R.id.orderinfo_backlayout);
		title = (TextView) findViewById(R.id.orderinfo_toptitle);
		linkman = (EditText) findViewById(R.id.orderinfo_name);
		linkphone = (EditText) findViewById(R.id.orderinfo_contacts);
		button_car = (LinearLayout) findViewById(R.id.orderinfo_btncarmodel);
		carInfo = (TextView) findViewById(R.id.orderinfo_carinfo);
		button_miles = (LinearLayout) findViewById(R.id.orderinfo_btnmiles);
		carMiles = (TextView) findViewById(R.id.orderinfo_carmile);
		button_baoyang = (LinearLayout) findViewById(R.id.orderinfo_btnbaoyangType);
		baoyang = (TextView) findViewById(R.id.orderinfo_baoyang);
		button_time = (LinearLayout) findViewById(R.id.orderinfo_btntime);
		time = (TextView) findViewById(R.id.orderinfo_time);
		button_address = (LinearLayout) findViewById(R.id.orderinfo_btnaddress);
		address = (TextView) findViewById(R.id.orderinfo_address);
		baoanLayout = (LinearLayout) findViewById(R.id.orderinfo_btnbaoanLayout);
		baoanhao = (EditText) findViewById(R.id.orderinfo_baoanhao);
		customerNo = (EditText) findViewById(R.id.orderinfo_orderID);
		describle = (EditText) findViewById(R.id.orderinfo_editText1);
		imageLayout = (LinearLayout) findViewById(R.id.orderinfo_imageLayout);
		button_addImage = (ImageView) findViewById(R.id.orderinfo_xx);
		imageContail = (LinearLayout) findViewById(R.id.orderinfo_imageContail);
		button_commit = (TextView) findViewById(R.id.orderinfo_btnCommit);
		loadingLayout = (RelativeLayout) findViewById(R.id.orderinfo_loadingRelativeLayout);

		button_back.setOnClickListener(this);
		button_car.setOnClickListener(this);
		button_miles.setOnClickListener(this);
		button_baoyang.setOnClickListener(this);
		button_time.setOnClickListener(this);
		button_address.setOnClickListener(this);
		button_addImage.setOnClickListener(this);
		button_commit.setOnClickListener(this);

		String typeName = "";
		switch (type) {
		case 1:
			typeName = "事故";
			break;
		case 2:
			typeName = "故障";
			break;
		case 3:
			typeName = "保养";
			break;
		case 4:
			typeName = "救援";
			break;
		}
		title.setText(typeName);
		describle.setHint("请输入" + typeName + "描述");
		// 救援不填里程，保养类别只有保养有，报案号只有事故和故障有，照片只有事故有
		button_miles.setVisibility(type == 4 ? View.GONE : View.VISIBLE);
		button_baoyang.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
		baoanLayout.setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);
		imageLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

		// 默认地点为登录时保存的门店
		addressString = UserData.csAddress;
		lng = UserData.cs_Lng;
		lat = UserData.cs_Lat;
		address.setText(addressString);
		linkman.setText(UserData.userName);
		linkphone.setText(UserData.userMoblie);
	}

	@Override
	public void onClick(View v) {
		// One Intent reused by every case; request codes 1 to 6 name the picker, but results are
		// told apart by result code.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.orderinfo_backlayout:
			finish();
			break;
		case R.id.orderinfo_btncarmodel:
			intent.setClass(this, CarSelectActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.orderinfo_btnmiles:
			intent.setClass(this, CarMilesActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.orderinfo_btnbaoyangType:
			intent.setClass(this, BaoYangChoseActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.orderinfo_btntime:
			intent.setClass(this, DateTimePickActivity.class);
			// type 3 只能选择当前时间之后
			intent.putExtra("type", 3);
			startActivityForResult(intent, 4);
			break;
		case R.id.orderinfo_btnaddress:
			intent.setClass(this, AddressActivity.class);
			startActivityForResult(intent, 5);
			break;
		case R.id.orderinfo_xx:
			intent.setClass(this, PictureChildGridviewActivity.class);
			startActivityForResult(intent, 6);
			break;
		case R.id.orderinfo_btnCommit:
			// Checks run in order car, time, place, and the first one missing stops the commit
			// with its own message.
			if (carID == -1) {
				ToastUtil.showL(getApplication(), "请选择车辆", true);
				break;
			}
			if (timeString.equals("")) {
				ToastUtil.showL(getApplication(), "请选择时间", true);
				break;
			}
			if (addressString == null || addressString.equals("")) {
				ToastUtil.showL(getApplication(), "请选择地点", true);
				break;
			}
			// Connectivity is checked only after the form passes, so offline users still see form
			// errors first.
			if (NetWork.isNetStatue(getApplication())) {
				commitAction();
			} else {
				ToastUtil.showL(getApplication(), "请先连接网络！", true);
			}
			break;
		}
	}

	/**
	 * 提交订单
	 */
	private void commitAction() {
		String url = Configs.url + "OrderServiceApp.svc/AddOrder";
		try {
			// Body is {"model":{...,"OrderImg":[base64 of each photo]}}.
			JSONStringer jsonStringer = new JSONStringer().object().key("model").object()
					.key("CU_ID").value(UserData.userId)
					.key("O_Type").value(type)
					.key("VehcId").value(carID)
					.key("Carinfo").value(carInfoString)
					.key("O_VehcMileage").value(carMilesString)
					.key("o_UpKeepText").value(baoyangString)
					.key("ReservationTime").value(timeString)
					.key("OrderAddress").value(addressString)
					.key("O_Lng").value(lng)
					.key("O_Lat").value(lat)
					.key("O_Linkman").value(linkman.getText().toString())
					.key("O_LinkPhone").value(linkphone.getText().toString())
					.key("o_Report").value(baoanhao.getText().toString())
					.key("customerNo").value(customerNo.getText().toString())
					.key("OrderText").value(describle.getText().toString())
					.key("OrderImg").array();
			// Each photo is read whole and encoded here; if any file can't be read, the catch
			// below stops the entire commit and nothing is sent.
			for (int i = 0; i < pathList.size(); i++) {
				jsonStringer.value(readBase64(pathList.get(i)));
			}
			// Closes the array and both objects; the string is complete only after this.
			jsonStringer.endArray().endObject().endObject();
			// The what value 1 is what mHandler matches on.
			new NetThread.PostDataThread(mHandler, url, jsonStringer, 1).start();
			// The loading overlay and the disabled button stay until mHandler gets the reply.
			loadingLayout.setVisibility(View.VISIBLE);
			button_commit.setClickable(false);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(OrderInfoActivity.this, "操作失败请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取图片文件内容并转为Base64
	 */
	private String readBase64(String path) throws IOException {
		// The whole file is held in memory before encoding.
		FileInputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// NO_WRAP leaves no line breaks inside the JSON string.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 显示已选图片的缩略图，点击缩略图进入删除页面
	 */
	private void showImages() {
		// Rebuilds every thumbnail from pathList, so the row always mirrors the list after an add
		// or delete.
		imageContail.removeAllViews();
		for (int i = 0; i < pathList.size(); i++) {
			// Each click listener captures its own path, which is sent to the delete screen.
			final String path = pathList.get(i);
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			params.setMargins(5, 5, 5, 5);
			image.setLayoutParams(params);
			image.setAdjustViewBounds(true);
			bitmapUtils.display(image, path);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderInfoActivity.this, DeletePictureActivity.class);
					intent.putExtra("path", path);
					// The delete screen answers with result code 100 and the same path.
					startActivityForResult(intent, 7);
				}
			});
			imageContail.addView(image);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matched on result code, not request code; a cancelled picker returns RESULT_CANCELED,
		// which matches no case, so data is never read for it.
		switch (resultCode) {
		case 20:// 车辆
			carInfoString = data.getStringExtra("carInfo");
			// -1 if the extra is missing, which keeps commit asking for a car.
			carID = data.getIntExtra("carID", -1);
			carInfo.setText(carInfoString);
			break;
		case 60:// 里程和保养类别都返回60，用请求码区分
			if (requestCode == 2) {
				carMilesString = data.getStringExtra("carMiles");
				carMiles.setText(carMilesString);
			} else {
				baoyangString = data.getStringExtra("baoyangString");
				baoyang.setText(baoyangString);
			}
			break;
		case 30:// 时间
			timeString = data.getStringExtra("datetime");
			time.setText(timeString);
			break;
		case 40:// 地点，经纬度以字符串返回
			addressString = data.getStringExtra("address");
			// The picker returns coordinates as text, so they are parsed here.
			lng = Double.valueOf(data.getStringExtra("longitude"));
			lat = Double.valueOf(data.getStringExtra("latitude"));
			address.setText(addressString);
			break;
		case 50:// 选择的图片
			// Appended, not replaced: picking the same photo twice lists and sends it twice.
			pathList.addAll(data.getStringArrayListExtra("data"));
			showImages();
			break;
		case 100:// 删除图片
			// List.remove(Object) drops only the first equal path, so one copy of a duplicate goes
			// per delete.
			pathList.remove(data.getStringExtra("path"));
			showImages();
			break;
		}
	}

	/**
	 * what 1 matches the id passed to PostDataThread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// NetThread sends "" for any failure, which takes the branch that just
					// re-enables commit.
					String result = (String) msg.obj;
					loadingLayout.setVisibility(View.GONE);
					if (result != null && !result.equals("")) {
						LogUtil.e("下单返回结果", result);
						JSONObject jsonObject = new JSONObject(result);
						// ResultSign 0 counts as success; MessageKey is shown in both cases.
						int status = jsonObject.getInt("ResultSign");
						String infoString = jsonObject.getString("MessageKey");
						Toast.makeText(OrderInfoActivity.this, infoString, Toast.LENGTH_SHORT).show();
						if (status == 0) {
							// Commit stays unclickable until the screen closes, so the order is
							// not sent twice.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 1000);
						} else {
							button_commit.setClickable(true);
						}
					} else {
						button_commit.setClickable(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					button_commit.setClickable(true);
					Toast.makeText(OrderInfoActivity.this, "操作失败请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
