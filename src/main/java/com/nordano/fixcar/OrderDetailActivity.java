/*
 * Shows one order's details. initView binds the views, reads the orderid and type extras, and
 * hides every optional section. getDataAction then starts a background GET whose reply is parsed
 * in case 1 of mHandler; the reply's content and the type extra decide which sections are shown.
 * The confirm button posts a JSON body on another thread, and its reply is handled in case 2; a
 * result of 0 hides the bottom buttons and finishes the activity a second later. The back controls
 * and that confirm path set the activity result from type before finishing, and a result of 10
 * from ReworkActivity reloads the whole order.
 */
package com.nordano.fixcar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.nordano.bean.OrderEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.ScreenUtil;
import com.nordano.common.UserData;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Description: 显示订单详情页面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout button_back;// 返回按钮

	/**
	 * At most one of loading, no-data and the scroll view is made visible: loading while a request
	 * is out, no-data after an empty reply or any parse error, and the scroll view after a full
	 * successful parse.
	 */
	private RelativeLayout loadingLayout, nodataLayout;
	private ScrollView scrollView;

	/**
	 * Both values are read from the launching intent at the end of initView and are -1 when the
	 * extra is absent. orderid goes into both requests and into every child activity, and type
	 * chooses the result code and part of the layout rules.
	 */
	private int orderid, type;

	/**
	 * Shared image loader configured once in initView; the shop photo and every thumbnail are
	 * drawn through it, so they share its placeholder and size cap.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Thumbnail edge in pixels; both are one sixth of the screen width, so thumbnails are square.
	 * For example, a screen 1080 wide gives 180 by 180.
	 */
	private int heigh, width;

	private List<OrderEntity> datas = new ArrayList<OrderEntity>();

	// 上半部分 （维修店信息）
	private RelativeLayout shopInfoLayout;
	private ImageView jishiImage;
	private TextView shopName, chepai;
	// 拨打电话
	private ImageView button_call;
	/**
	 * Number handed to the dialer; it is null until a reply with a non-null vmtToInfo sets it from
	 * VmtPhone.
	 */
	private String phone = null;

	// 订单状态、车辆信息
	private TextView orderStatue, orderType, orderCode, carInfo, carMiles,
			expectTime, confirmTime, yuyueAddress, order, connector;
	/**
	 * milesLayout is toggled by order type, confirmTimeLayout only by order state 8, and
	 * connectorLayout only when both link name and link phone are non-empty.
	 */
	private LinearLayout milesLayout, confirmTimeLayout, connectorLayout;
	private TextView describletext, describle;

	// 客户订单号
	private LinearLayout kehuOrderLayout;
	private TextView kehuOrder;
	// 报案号
	private LinearLayout baoanhaoLayout;
	private TextView baoanhao;
	// 保养type
	private LinearLayout baoyangLayout;
	private TextView baoyang;

	// 返工按钮
	private RelativeLayout button_reworkLayout;

	// 查看检车项详情
	private RelativeLayout button_checkItemList;

	// 订单图片
	private LinearLayout imageLinearLayout;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout showImageLayout;

	// 维修图片
	private LinearLayout weixiuimageLinearLayout;
	private HorizontalScrollView weixiuHorizontalScrollView;
	private LinearLayout weixiushowImageLayout;
	// 保养详细
	private LinearLayout baoyangDemandLayout, baoyangDemandListLayout;
	private ImageView btnBaoyangDemandArrow;

	// 定损项目明细
	private LinearLayout fixDemandLayout, fixDemandListLayout;
	private ImageView btnFixDemandArrow;

	// 定损配件明细
	private LinearLayout fixDetailLayout, fixDetailListLayout;
	private ImageView btnFixDetailArrow;

	// 费用明细、结算方式
	private LinearLayout costLayout;
	private TextView amount, baoganAmount, feibaoganAmount;
	private RelativeLayout payLayout;
	private TextView payType;

	/**
	 * Shown only when the reply has a non-null O_FeeText; otherwise hidden on each reply.
	 */
	private LinearLayout costDescriLayout;
	private TextView costDescri;

	// 救援信息
	private RelativeLayout jiuyuanLayout;
	private TextView jiuyuanCost;
	private LinearLayout jiuyuanDescribleLayout;
	private TextView jiuyuanTextView1, jiuyuanTextView2;
	/**
	 * At most one of these two rows is shown, chosen by RescueWay 2 or 3 for a type 4 order.
	 */
	private LinearLayout mobileDerectLayout, yidiLayout;

	private TextView yidiCompany, yidiMobile;

	// 底部按钮
	private RelativeLayout btnLayout;
	/**
	 * button_goback opens ReworkActivity for a result, and button_confirmOrder posts the
	 * confirmation; their container starts hidden.
	 */
	private TextView button_goback, button_confirmOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getDataAction because the request URL is built from orderid,
		// which initView reads. Any reply reaches mHandler on the main thread only after onCreate
		// returns, so setting the loading state after starting the request does not race with it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		initView();
		getDataAction();

		loadingLayout.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
	}

	private void initView() {
		// The width is split into sixths, so about six thumbnails fit across the screen before the
		// horizontal scroll takes over.
		width = ScreenUtil.getScreenWidth(this) / 6;
		heigh = ScreenUtil.getScreenWidth(this) / 6;

		// The loader uses the application context and shows the same placeholder while loading and
		// on failure. It decodes as RGB_565, two bytes per pixel with no alpha, and scales images
		// down to at most width by heigh instead of keeping originals.
		bitmapUtils = new BitmapUtils(getApplication());
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_peoples);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_peoples);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultShowOriginal(false);
		bitmapUtils.configDefaultBitmapMaxSize(width, heigh);

		button_back = (LinearLayout) findViewById(R.id.orderDetail_backlayout);
		button_back.setOnClickListener(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.orderDetail_loadingRelativeLayout);
		nodataLayout = (RelativeLayout) findViewById(R.id.orderDetail_nodataRelativeLayout);
		scrollView = (ScrollView) findViewById(R.id.orderDetail_scrollView1);

		shopInfoLayout = (RelativeLayout) findViewById(R.id.orderDetail_shopInfoLayout);
		jishiImage = (ImageView) findViewById(R.id.orderDetail_shopImage);
		// The shop photo gets the same square size as the thumbnails; this cast holds only while
		// its parent in the layout is a RelativeLayout.
		RelativeLayout.LayoutParams jishiImageParams = (RelativeLayout.LayoutParams) jishiImage
				.getLayoutParams();
		jishiImageParams.width = width;
		jishiImageParams.height = heigh;
		jishiImage.setLayoutParams(jishiImageParams);

		shopName = (TextView) findViewById(R.id.orderDetail_shopName);
		chepai = (TextView) findViewById(R.id.orderDetail_chepai);

		button_call = (ImageView) findViewById(R.id.orderDetail_btnCall);
		button_call.setOnClickListener(this);

		orderStatue = (TextView) findViewById(R.id.orderDetail_orderStatue);
		orderType = (TextView) findViewById(R.id.orderDetail_orderType);
		orderCode = (TextView) findViewById(R.id.orderDetail_orderCode);
		carInfo = (TextView) findViewById(R.id.orderDetail_carInfo);

		milesLayout = (LinearLayout) findViewById(R.id.orderDetail_milesLayout);
		carMiles = (TextView) findViewById(R.id.orderDetail_carMiles);
		expectTime = (TextView) findViewById(R.id.orderDetail_yuyueTime);
		confirmTimeLayout = (LinearLayout) findViewById(R.id.orderDetail_confirmTimeLayout);
		confirmTime = (TextView) findViewById(R.id.orderDetail_confirmTime);
		yuyueAddress = (TextView) findViewById(R.id.orderDetail_yuyueAddress);
		order = (TextView) findViewById(R.id.orderDetail_order);

		connectorLayout = (LinearLayout) findViewById(R.id.orderDetail_connectorLayout);
		connector = (TextView) findViewById(R.id.orderDetail_connector);
		describletext = (TextView) findViewById(R.id.orderDetail_describletext);
		describle = (TextView) findViewById(R.id.orderDetail_describle);

		kehuOrderLayout = (LinearLayout) findViewById(R.id.orderDetail_kehuorderLayout);
		kehuOrder = (TextView) findViewById(R.id.orderDetail_kehuorderCode);

		baoanhaoLayout = (LinearLayout) findViewById(R.id.orderDetail_baoanhaoLayout);
		baoanhao = (TextView) findViewById(R.id.orderDetail_baoanhao);

		baoyangLayout = (LinearLayout) findViewById(R.id.orderDetail_baoyangLayout);
		baoyang = (TextView) findViewById(R.id.orderDetail_baoyang);

		button_checkItemList = (RelativeLayout) findViewById(R.id.orderDetail_itemListLayout);
		// Hidden until a reply shows order type 3 in state 7 or 8.
		button_checkItemList.setVisibility(View.GONE);
		button_checkItemList.setOnClickListener(this);

		button_reworkLayout = (RelativeLayout) findViewById(R.id.orderDetail_reworkLayout);
		// Hidden until a reply carries a non-empty TakeVehcRegisterList.
		button_reworkLayout.setVisibility(View.GONE);
		button_reworkLayout.setOnClickListener(this);

		// 订单图片
		imageLinearLayout = (LinearLayout) findViewById(R.id.orderDetail_imageLayout);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.orderDetail_horizontalScrollView1);
		showImageLayout = (LinearLayout) findViewById(R.id.orderDetail_imageContail);
		// Stays hidden unless the order type text matches and OrderImg has at least one URL.
		imageLinearLayout.setVisibility(View.GONE);

		// 维修说明
		weixiuimageLinearLayout = (LinearLayout) findViewById(R.id.orderDetail_weixiuimageLayout);
		weixiuHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.orderDetail_weixiuhorizontalScrollView1);
		weixiushowImageLayout = (LinearLayout) findViewById(R.id.orderDetail_weixiuimageContail);
		weixiuimageLinearLayout.setVisibility(View.GONE);
		// 保养项目列表
		baoyangDemandLayout = (LinearLayout) findViewById(R.id.orderDetail_baoyangDemandLayout);
		baoyangDemandListLayout = (LinearLayout) findViewById(R.id.orderDetail_baoyangDemandList);
		btnBaoyangDemandArrow = (ImageView) findViewById(R.id.orderDetail_baoyangDemandList_direction);
		// The section and its list start hidden. A reply with orderUpKeepList shows the section,
		// but the list itself stays collapsed until its arrow is tapped. The same holds for the
		// two sections below.
		baoyangDemandLayout.setVisibility(View.GONE);
		baoyangDemandListLayout.setVisibility(View.GONE);

		// 定损项目列表
		fixDemandLayout = (LinearLayout) findViewById(R.id.orderDetail_fixDemandLayout);
		fixDemandListLayout = (LinearLayout) findViewById(R.id.orderDetail_fixDemandList);
		btnFixDemandArrow = (ImageView) findViewById(R.id.orderDetail_fixDemandList_direction);
		fixDemandLayout.setVisibility(View.GONE);
		fixDemandListLayout.setVisibility(View.GONE);

		// 定损配件列表
		fixDetailLayout = (LinearLayout) findViewById(R.id.orderDetail_fixDetailLayout);
		fixDetailListLayout = (LinearLayout) findViewById(R.id.orderDetail_fixDetailList);
		btnFixDetailArrow = (ImageView) findViewById(R.id.orderDetail_fixDetailList_direction);
		fixDetailLayout.setVisibility(View.GONE);
		fixDetailListLayout.setVisibility(View.GONE);

		// 费用明细
		costLayout = (LinearLayout) findViewById(R.id.orderDetail_costLayout);
		amount = (TextView) findViewById(R.id.orderDetail_amount);
		baoganAmount = (TextView) findViewById(R.id.orderDetail_baoganAmount);
		feibaoganAmount = (TextView) findViewById(R.id.orderDetail_feibaoganAmount);
		// Cost and pay rows are shown only by the type and state rules in the reply handler; no
		// other path makes them visible.
		costLayout.setVisibility(View.GONE);
		// 结算方式
		payLayout = (RelativeLayout) findViewById(R.id.orderDetail_payLayout);
		payType = (TextView) findViewById(R.id.orderDetail_payType);
		payLayout.setVisibility(View.GONE);
		// 费用备注
		costDescriLayout = (LinearLayout) findViewById(R.id.orderDetail_costDescriLayout);
		costDescri = (TextView) findViewById(R.id.orderDetail_costDescri);
		costDescriLayout.setVisibility(View.GONE);
		// 救援费用
		jiuyuanLayout = (RelativeLayout) findViewById(R.id.orderDetail_jiuyuanLayout);
		jiuyuanCost = (TextView) findViewById(R.id.orderDetail_jiuyuanCost);
		jiuyuanLayout.setVisibility(View.GONE);
		// 救援方式
		jiuyuanDescribleLayout = (LinearLayout) findViewById(R.id.orderDetail_jiuyuandescribleLayout);
		jiuyuanTextView1 = (TextView) findViewById(R.id.orderDetail_jiuyuanText1);
		mobileDerectLayout = (LinearLayout) findViewById(R.id.orderDetail_MobileDirectLayout);
		jiuyuanTextView2 = (TextView) findViewById(R.id.orderDetail_jiuyuanText2);
		mobileDerectLayout.setVisibility(View.GONE);
		yidiLayout = (LinearLayout) findViewById(R.id.orderDetail_yidiLayout);
		yidiCompany = (TextView) findViewById(R.id.orderDetail_jiuyuanCompany);
		yidiMobile = (TextView) findViewById(R.id.orderDetail_jiuyuanMobile);
		yidiLayout.setVisibility(View.GONE);
		jiuyuanDescribleLayout.setVisibility(View.GONE);

		// 底部按钮
		btnLayout = (RelativeLayout) findViewById(R.id.orderDetail_buttonLayout);
		button_goback = (TextView) findViewById(R.id.orderDetail_goback);
		button_confirmOrder = (TextView) findViewById(R.id.orderDetail_confirmOrder);
		// Only a type 1 order in state 7 makes the bottom buttons visible; a successful confirm
		// hides them again.
		btnLayout.setVisibility(View.GONE);
		button_goback.setOnClickListener(this);
		button_confirmOrder.setOnClickListener(this);

		// Each arrow expands or collapses only its own list; see the toggle cases in onClick.
		btnBaoyangDemandArrow.setOnClickListener(this);
		btnFixDemandArrow.setOnClickListener(this);
		btnFixDetailArrow.setOnClickListener(this);

		Intent intent = getIntent();
		// The extras are read last; -1 marks a missing value for both keys.
		orderid = intent.getIntExtra("orderid", -1);
		type = intent.getIntExtra("type", -1);
	}

	/**
	 * 获取订单详细正文
	 */
	private void getDataAction() {
		// Builds the GET URL from Configs.url and orderid; with a missing extra the id sent is -1.
		// The 1 given to the thread matches case 1 of mHandler, where the reply string is parsed.
		// It is called again from onActivityResult to reload.
		String Url = Configs.url + "OrderServiceApp.svc/Order_Audit?id="
				+ orderid;
		NetThread.GetDataThread getcarthread = new NetThread.GetDataThread(mHandler, Url, 1);
		getcarthread.start();
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches on the id of each view that was given this listener in initView; unknown ids
		// fall to the empty default.
		switch (arg0.getId()) {
		case R.id.orderDetail_backlayout:
			// Type 1 finishes with result 110 and type 2 with 220. Any other
			// type, including -1 for a missing extra, finishes with the default RESULT_CANCELED.
			switch (type) {
			case 1:
				setResult(110);
				break;
			case 2:
				setResult(220);
				break;
			}
			finish();
			break;

		case R.id.orderDetail_btnCall:
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed and the user still has to place the call.
			Uri uri = Uri.parse("tel:" + phone);
			Intent intent_call = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent_call);
			break;

		// Rework description and the check item list both receive the id under the key orderId,
		// spelled differently from the orderid extra this activity reads.
		case R.id.orderDetail_reworkLayout:
			Intent intentrework = new Intent();
			intentrework
					.setClass(OrderDetailActivity.this, ReTurnFactoryDescriActivity.class);
			intentrework.putExtra("orderId", orderid);
			startActivity(intentrework);
			break;

		case R.id.orderDetail_itemListLayout:
			Intent intentchckItemList =new Intent();
			intentchckItemList.setClass(OrderDetailActivity.this, CheckItemListActivity.class);
			intentchckItemList.putExtra("orderId",orderid);
			startActivity(intentchckItemList);
			break;
		case R.id.orderDetail_baoyangDemandList_direction:
			// 显示或隐藏详单列表
			if (baoyangDemandListLayout.getVisibility() == View.VISIBLE) {
				baoyangDemandListLayout.setVisibility(View.GONE);
				btnBaoyangDemandArrow
						.setImageResource(R.drawable.icon_revage_def);
			} else if (baoyangDemandListLayout.getVisibility() == View.GONE) {
				baoyangDemandListLayout.setVisibility(View.VISIBLE);
				btnBaoyangDemandArrow
						.setImageResource(R.drawable.icon_revage_reverse);
			}
			break;

		case R.id.orderDetail_fixDemandList_direction:
			// 显示或隐藏详单列表
			if (fixDemandListLayout.getVisibility() == View.VISIBLE) {
				fixDemandListLayout.setVisibility(View.GONE);
				btnFixDemandArrow.setImageResource(R.drawable.icon_revage_def);
			} else if (fixDemandListLayout.getVisibility() == View.GONE) {
				fixDemandListLayout.setVisibility(View.VISIBLE);
				btnFixDemandArrow
						.setImageResource(R.drawable.icon_revage_reverse);
			}
			break;

		case R.id.orderDetail_fixDetailList_direction:
			// 显示或隐藏详单列表
			if (fixDetailListLayout.getVisibility() == View.VISIBLE) {
				fixDetailListLayout.setVisibility(View.GONE);
				btnFixDetailArrow.setImageResource(R.drawable.icon_revage_def);
			} else if (fixDetailListLayout.getVisibility() == View.GONE) {
				fixDetailListLayout.setVisibility(View.VISIBLE);
				btnFixDetailArrow
						.setImageResource(R.drawable.icon_revage_reverse);
			}
			break;

		case R.id.orderDetail_goback:
			// 跳转到返工页面
			Intent intent = new Intent();
			// Started with request code 1, which onActivityResult checks before reloading the
			// order.
			intent.setClass(OrderDetailActivity.this, ReworkActivity.class);
			intent.putExtra("orderId", orderid);
			startActivityForResult(intent, 1);
			break;

		case R.id.orderDetail_confirmOrder:
			// Checks connectivity first; when offline it shows a toast and sends nothing.
			if (NetWork.isNetStatue(getApplication())) {
				// 确认订单
				try {
					String Url = Configs.url + "OrderServiceApp.svc/UserOK";
					// Builds the body {"model":{"Id":orderid,"CU_ID":UserData.userId}}. The 2
					// passed to the thread matches case 2 of mHandler. JSONStringer throws
					// JSONException on misuse, which is why the build sits inside the try.
					JSONStringer commitJson = new JSONStringer().object()
							.key("model").object().key("Id").value(orderid)
							.key("CU_ID").value(UserData.userId).endObject()
							.endObject();
					NetThread.PostDataThread thread = new NetThread.PostDataThread(mHandler,
							Url, commitJson, 2);
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showL(getApplication(), "请先连接网络！", true);
			}
			break;

		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back event of a press, where the repeat count is 0, and sets the
		// same result codes as the back layout before finishing. The event is still passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			switch (type) {
			case 1:
				setResult(110);
				break;
			case 2:
				setResult(220);
				break;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Created on the main thread with the no-argument constructor, so it runs on the main looper
	 * and may touch views. Message what 1 carries the detail reply string, and what 2 carries the
	 * confirm reply string.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String str = (String) msg.obj;// 返回数据的地方
					// A null or empty reply goes to the no-data state in the else branch. Any JSON
					// error in this block, such as a missing required key read with getInt or
					// getString, lands in the catch, which shows the same state.
					if (str != null && !str.equals("")) {
						LogUtil.e("当前订单详情数据", str);
						JSONObject jo1 = new JSONObject(str);
						int orderStatueString = jo1.getInt("Orderstate");// 当前订单状态
						String OrdertypeText = jo1.getString("OrdertypeText");// 当前（type）类型订单字符串

						// First layout pass by type. Type 1 hides the shop block for state 0 and
						// shows cost, pay and bottom buttons only in state 7. Type 2 always hides
						// the call button and shows cost and pay only in state 8. Later steps can
						// still override shopInfoLayout.
						switch (type) {
						case 1:
							if (orderStatueString == 0) {
								shopInfoLayout.setVisibility(View.GONE);// 隐藏维修店信息布局
							} else {
								shopInfoLayout.setVisibility(View.VISIBLE);
								if (orderStatueString == 7) {
									costLayout.setVisibility(View.VISIBLE);
									payLayout.setVisibility(View.VISIBLE);
									btnLayout.setVisibility(View.VISIBLE);
								} else {
									btnLayout.setVisibility(View.GONE);
								}
							}
							break;
						case 2:
							button_call.setVisibility(View.GONE);
							shopInfoLayout.setVisibility(View.VISIBLE);
							if (orderStatueString == 13) {
								costLayout.setVisibility(View.GONE);
								payLayout.setVisibility(View.GONE);
								btnLayout.setVisibility(View.GONE);
							} else if (orderStatueString == 8) {
								costLayout.setVisibility(View.VISIBLE);
								payLayout.setVisibility(View.VISIBLE);
								btnLayout.setVisibility(View.GONE);
							}
							break;
						}

						// The confirm time row depends on the state alone, whatever the type.
						if (orderStatueString == 8) {
							confirmTimeLayout.setVisibility(View.VISIBLE);
						} else {
							confirmTimeLayout.setVisibility(View.GONE);
						}
						// 维修店信息
						if (!jo1.isNull("vmtToInfo")) {
							shopInfoLayout.setVisibility(View.VISIBLE);
							JSONObject mendian = jo1.getJSONObject("vmtToInfo");
							String cunameStr = mendian.getString("Vmtname");
							shopName.setText(cunameStr);
							String CarNumStr = mendian.getString("CarNum");// 路牌号
							String mendianStr = mendian.getString("CsName");// 门店
							// Shows CsName first, then CarNum, separated by three tabs.
							chepai.setText(mendianStr + "\t\t\t" + CarNumStr);
							phone = mendian.getString("VmtPhone");// 拨打电话
							String jishiUrl = mendian.getString("VmtPhoto");// 维修店头像
							// The photo is loaded only for a non-empty URL; otherwise jishiImage
							// keeps whatever it showed before.
							if (jishiUrl != null && !jishiUrl.equals("")) {
								bitmapUtils.display(jishiImage, jishiUrl);
							}
						} else {
							shopInfoLayout.setVisibility(View.GONE);
						}

						// 订单状态、订单类型等默认信息
						String OrderstateText = jo1.getString("OrderstateText");
						int reworked = jo1.getInt("Reworked");
						// Only Reworked equal to 2 adds the suffix; any other value shows the
						// state text alone.
						if (reworked == 2) {// 2是已返工
							orderStatue.setText(OrderstateText + "(已返工)");
						} else {
							orderStatue.setText(OrderstateText);
						}
						// Type 1 always uses one fixed color. Type 2 sets a color only for two
						// specific state texts; any other text keeps the color it already had.
						switch (type) {
						case 1:
							orderStatue.setTextColor(Color.rgb(27, 157, 255));
							break;
						case 2:
							if (OrderstateText.equals("已完成")) {
								orderStatue.setTextColor(Color.rgb(53, 176, 90));
							} else if (OrderstateText.equals("已取消")) {
								orderStatue.setTextColor(Color.rgb(194, 194,
										194));
							}
							break;
						}
						int orderTypeNum = jo1.getInt("Ordertype");// 订单类型整形
																	// 1、事故
																	// 2、故障
																	// 3、保养
																	// 4、救援
						orderType.setText(OrdertypeText);

						// 订单号
						String Ordernum = jo1.getString("Ordernum");
						orderCode.setText(Ordernum);
						// 所要维修的车辆信息
						String Carinfo = jo1.getString("Carinfo");
						carInfo.setText(Carinfo);
						// 预约时间
						String ReservationTime = jo1
								.getString("ReservationTime");
						expectTime.setText(ReservationTime);
						// 确认时间
						String O_RepairToTime = jo1
								.getString("O_RepairToTime");
						confirmTime.setText(O_RepairToTime);
						// 接车地点
						String OrderAddress = jo1.getString("OrderAddress");
						yuyueAddress.setText(OrderAddress);
						// 车主信息
						String Cuname = jo1.getString("Cuname");
						String CuPhone = jo1.getString("CuPhone");
						order.setText(Cuname + " (" + CuPhone + ")");
						// 联系人信息
						String O_Linkman = jo1.getString("O_Linkman");
						String O_LinkPhone = jo1.getString("O_LinkPhone");
						// The contact row appears only when both name and phone are non-empty; one
						// without the other hides the row.
						if (!TextUtils.isEmpty(O_Linkman)
								&& !TextUtils.isEmpty(O_LinkPhone)) {
							connector.setText(O_Linkman + " (" + O_LinkPhone
									+ ")");
							connectorLayout.setVisibility(View.VISIBLE);
						} else {
							connectorLayout.setVisibility(View.GONE);
						}
						// 故障/事故/保养/..描述
						String OrderText = jo1.getString("OrderText");
						describle.setText(OrderText);

						// 不同类型的订单，料的显示也不同
						switch (orderTypeNum) {
						case 1:// 事故
							milesLayout.setVisibility(View.VISIBLE);
							int VehcMileage = jo1.getInt("O_VehcMileage");
							carMiles.setText(String.valueOf(VehcMileage)
									+ "公里");
							describletext.setText("事故描述");
							jiuyuanLayout.setVisibility(View.GONE);
							jiuyuanDescribleLayout.setVisibility(View.GONE);
							baoanhaoLayout.setVisibility(View.VISIBLE);
							kehuOrderLayout.setVisibility(View.VISIBLE);
							baoyangLayout.setVisibility(View.GONE);
							break;
						case 2:// 故障
							milesLayout.setVisibility(View.VISIBLE);
							int VehcMileage1 = jo1.getInt("O_VehcMileage");
							carMiles.setText(String.valueOf(VehcMileage1)
									+ "公里");
							describletext.setText("故障描述");
							jiuyuanLayout.setVisibility(View.GONE);
							jiuyuanDescribleLayout.setVisibility(View.GONE);
							baoanhaoLayout.setVisibility(View.VISIBLE);
							kehuOrderLayout.setVisibility(View.VISIBLE);
							baoyangLayout.setVisibility(View.GONE);
							break;
						case 3:// 保养
							milesLayout.setVisibility(View.VISIBLE);
							int VehcMileage2 = jo1.getInt("O_VehcMileage");
							carMiles.setText(String.valueOf(VehcMileage2)
									+ "公里");
							describletext.setText("保养描述");
							jiuyuanLayout.setVisibility(View.GONE);
							jiuyuanDescribleLayout.setVisibility(View.GONE);
							baoanhaoLayout.setVisibility(View.GONE);
							kehuOrderLayout.setVisibility(View.VISIBLE);
							baoyangLayout.setVisibility(View.VISIBLE);
							// The check item list button is shown only for states 7 and 8 of this
							// order type.
							if (orderStatueString == 7
									|| orderStatueString == 8) {
								button_checkItemList
										.setVisibility(View.VISIBLE);
							} else {
								button_checkItemList.setVisibility(View.GONE);
							}
							break;
						case 4:// 救援
							// Mileage is not read for this type, so the key may be absent. The fee
							// row follows the same 7-or-8 state rule as the check item button.
							milesLayout.setVisibility(View.GONE);
							describletext.setText("救援描述");
							baoanhaoLayout.setVisibility(View.GONE);
							kehuOrderLayout.setVisibility(View.VISIBLE);
							baoyangLayout.setVisibility(View.GONE);
							if (orderStatueString == 7
									|| orderStatueString == 8) {
								jiuyuanLayout.setVisibility(View.VISIBLE);
							} else {
								jiuyuanLayout.setVisibility(View.GONE);
							}
							// The rescue block is shown only when RescueWay is non-null; its three
							// text fields are each optional.
							if (!jo1.isNull("RescueWay")) {
								jiuyuanDescribleLayout.setVisibility(View.VISIBLE);
								// 救援方式
								int RescueWay = jo1.getInt("RescueWay");
								// Optional strings default to empty, so the matching text views
								// are cleared rather than left with a previous reply's text when a
								// key is null.
								String O_PhoneGuidelinesDescription = "";
								if (!jo1
										.isNull("O_PhoneGuidelinesDescription")) {
									O_PhoneGuidelinesDescription = jo1
											.getString("O_PhoneGuidelinesDescription");
								}
								String O_RemoteCompany = "";
								if (!jo1.isNull("O_RemoteCompany")) {
									O_RemoteCompany = jo1
											.getString("O_RemoteCompany");
								}
								String O_RemotePhone = "";
								if (!jo1.isNull("O_RemotePhone")) {
									O_RemotePhone = jo1
											.getString("O_RemotePhone");
								}
								// Each case sets the label and shows at most one of the two
								// sub-rows; an unknown value matches no case and leaves them
								// unchanged.
								switch (RescueWay) {
								case 1:
									jiuyuanTextView1.setText("拖车返厂");
									mobileDerectLayout.setVisibility(View.GONE);
									yidiLayout.setVisibility(View.GONE);
									break;
								case 2:
									jiuyuanTextView1.setText("电话指引");
									mobileDerectLayout
											.setVisibility(View.VISIBLE);
									jiuyuanTextView2
											.setText(O_PhoneGuidelinesDescription);
									yidiLayout.setVisibility(View.GONE);
									break;
								case 3:
									jiuyuanTextView1.setText("异地维修");
									mobileDerectLayout.setVisibility(View.GONE);
									yidiLayout.setVisibility(View.VISIBLE);
									yidiCompany.setText(O_RemoteCompany);
									yidiMobile.setText(O_RemotePhone);
									break;
								case 4:
									jiuyuanTextView1.setText("现场维修");
									mobileDerectLayout.setVisibility(View.GONE);
									yidiLayout.setVisibility(View.GONE);
									break;
								}
							} else {
								jiuyuanDescribleLayout.setVisibility(View.GONE);
							}
							break;
						}

						// 客户订单号
						if (!jo1.isNull("customerNo")) {
							String customerNo = jo1.getString("customerNo");
							if (!TextUtils.isEmpty(customerNo)) {
								kehuOrder.setText(customerNo);
							} else {
								kehuOrderLayout.setVisibility(View.GONE);
							}
						} else {
							kehuOrderLayout.setVisibility(View.GONE);
						}

						// 报案号
						if (!jo1.isNull("o_Report")) {
							String o_Report = jo1.getString("o_Report");
							if (!TextUtils.isEmpty(o_Report)) {
								baoanhao.setText(o_Report);
							} else {
								baoanhaoLayout.setVisibility(View.GONE);
							}
						} else {
							baoanhaoLayout.setVisibility(View.GONE);
						}

						// 保养类别
						if (!jo1.isNull("o_UpKeepText")) {
							String o_UpKeepText = jo1.getString("o_UpKeepText");
							if (!TextUtils.isEmpty(o_UpKeepText)) {
								baoyang.setText(o_UpKeepText);
								baoyangLayout.setVisibility(View.VISIBLE);
							} else {
								baoyangLayout.setVisibility(View.GONE);
							}
						} else {
							baoyangLayout.setVisibility(View.GONE);
						}

						// 是否支持返工
						if (!jo1.isNull("TakeVehcRegisterList")) {
							JSONArray reworkArray = jo1
									.getJSONArray("TakeVehcRegisterList");
							if (reworkArray.length() > 0) {
								// 支持返工
								button_reworkLayout.setVisibility(View.VISIBLE);
							} else {
								// 不支持
								button_reworkLayout.setVisibility(View.GONE);
							}
						} else {
							button_reworkLayout.setVisibility(View.GONE);
						}

						// 前期损坏照片
						if (OrdertypeText.contains("事故")) {
							if (!jo1.isNull("OrderImg")) {
								JSONArray imagearray = jo1
										.getJSONArray("OrderImg");
								if (imagearray.length() > 0) {
									Gson gson = new Gson();
									final ArrayList<String> urlDatas = gson
											.fromJson(
													imagearray.toString(),
													new TypeToken<List<String>>() {
													}.getType());
									// Clearing first keeps a reload from appending a second set of
									// thumbnails.
									showImageLayout.removeAllViews();
									for (int i = 0; i < imagearray.length(); i++) {
										final String urlString = imagearray
												.getString(i);
										ImageView image = new ImageView(
												OrderDetailActivity.this);
										LinearLayout.LayoutParams paParams = new LinearLayout.LayoutParams(
												width, heigh);
										paParams.setMargins(5, 5, 5, 5);
										image.setLayoutParams(paParams);
										// Every thumbnail gets the same id 100; taps are told
										// apart by the captured index, not by the id.
										image.setId(100);
										image.setAdjustViewBounds(true);
										image.setBackgroundResource(R.drawable.icon_add_images);

										bitmapUtils.display(image, urlString);
										showImageLayout.addView(image);
										// Copied into a final local so the listener captures this
										// pass's value. For example, the third thumbnail opens the
										// viewer at index 2 within the full list.
										final int index = i;
										image.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent();
												intent.setClass(
														OrderDetailActivity.this,
														ShowPictureActivity.class);
												intent.putExtra("index", index);
												intent.putStringArrayListExtra(
														"urlList", urlDatas);
												startActivity(intent);
											}
										});
									}
									imageLinearLayout.setVisibility(View.VISIBLE);
								} else {
									imageLinearLayout.setVisibility(View.GONE);
								}
							} else {
								imageLinearLayout.setVisibility(View.GONE);
							}

						} else {
							imageLinearLayout.setVisibility(View.GONE);
						}

						// 维修说明
						if (!jo1.isNull("OrderMaintainImg")) {
							JSONArray mantainarray = jo1
									.getJSONArray("OrderMaintainImg");
							if (mantainarray.length() > 0) {
								Gson gson = new Gson();
								final ArrayList<String> urlDatas = gson
										.fromJson(mantainarray.toString(),
												new TypeToken<List<String>>() {
												}.getType());
								weixiushowImageLayout.removeAllViews();
								for (int i = 0; i < mantainarray.length(); i++) {
									final String urlString = mantainarray
											.getString(i);
									ImageView image = new ImageView(
											OrderDetailActivity.this);
									LinearLayout.LayoutParams paParams = new LinearLayout.LayoutParams(
											width, heigh);
									paParams.setMargins(5, 5, 5, 5);
									image.setLayoutParams(paParams);
									image.setId(100);
									image.setAdjustViewBounds(true);
									image.setBackgroundResource(R.drawable.icon_add_images);
									bitmapUtils.display(image, urlString);
									weixiushowImageLayout.addView(image);
									final int index = i;
									image.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent();
											intent.setClass(
													OrderDetailActivity.this,
													ShowPictureActivity.class);
											intent.putExtra("index", index);
											intent.putStringArrayListExtra(
													"urlList", urlDatas);
											startActivity(intent);
										}
									});
								}
								weixiuimageLinearLayout
										.setVisibility(View.VISIBLE);
							} else {
								weixiuimageLinearLayout.setVisibility(View.GONE);
							}
						} else {
							weixiuimageLinearLayout.setVisibility(View.GONE);
						}

						// 保养项目列表
						if (!jo1.isNull("orderUpKeepList")) {
							// The section shows whenever the key is non-null, even for an empty
							// array. The list is rebuilt on each reply, but its expanded or
							// collapsed state is kept.
							baoyangDemandLayout.setVisibility(View.VISIBLE);
							JSONArray baoyanglistarray = jo1
									.getJSONArray("orderUpKeepList");
							baoyangDemandListLayout.removeAllViews();
							for (int i = 0; i < baoyanglistarray.length(); i++) {
								View itemView = LayoutInflater.from(
										getApplication()).inflate(
										R.layout.item_fixdemanddetail, null);
								TextView itemTextView1 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_name);
								TextView itemTextView2 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_count);
								TextView itemTextView3 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_prise);
								TextView itemTextView4 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_type);
								JSONObject itemJsonObject = baoyanglistarray
										.getJSONObject(i);
								String nameString = itemJsonObject
										.getString("name");
								String priceString = itemJsonObject
										.getString("price");
								String is_bgtextString = itemJsonObject
										.getString("is_bgtext");
								itemTextView1.setText(nameString);
								// These items carry no count, so the count view keeps its space
								// but is invisible, which keeps the price column aligned with the
								// other lists.
								itemTextView2.setText("x1");
								itemTextView2.setVisibility(View.INVISIBLE);
								itemTextView3.setText("￥" + priceString);
								itemTextView4.setText(is_bgtextString);
								baoyangDemandListLayout.addView(itemView);
							}
						} else {
							baoyangDemandLayout.setVisibility(View.GONE);
						}

						// 定损项目列表
						if (!jo1.isNull("orderMaintList")) {
							// Same rules as the upkeep list: shown for any non-null array, rows
							// rebuilt on each reply, collapse state kept.
							fixDemandLayout.setVisibility(View.VISIBLE);
							JSONArray fixitemlistarray = jo1
									.getJSONArray("orderMaintList");
							fixDemandListLayout.removeAllViews();
							for (int i = 0; i < fixitemlistarray.length(); i++) {
								View itemView = LayoutInflater.from(
										getApplication()).inflate(
										R.layout.item_fixdemanddetail, null);
								TextView itemTextView1 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_name);
								TextView itemTextView2 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_count);
								TextView itemTextView3 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_prise);
								TextView itemTextView4 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_type);
								JSONObject itemJsonObject = fixitemlistarray
										.getJSONObject(i);
								String nameString = itemJsonObject
										.getString("name");
								String priceString = itemJsonObject
										.getString("price");
								String is_bgtextString = itemJsonObject
										.getString("is_bgtext");
								itemTextView1.setText(nameString);
								itemTextView2.setText("x1");
								itemTextView2.setVisibility(View.INVISIBLE);
								itemTextView3.setText("￥" + priceString);
								itemTextView4.setText(is_bgtextString);

								fixDemandListLayout.addView(itemView);
							}
						} else {
							fixDemandLayout.setVisibility(View.GONE);
						}

						// 定损配件列表
						if (!jo1.isNull("orderAccList")) {
							fixDetailLayout.setVisibility(View.VISIBLE);
							JSONArray fixitemlistarray = jo1
									.getJSONArray("orderAccList");
							fixDetailListLayout.removeAllViews();
							for (int i = 0; i < fixitemlistarray.length(); i++) {
								View itemView = LayoutInflater.from(
										getApplication()).inflate(
										R.layout.item_fixdemanddetail, null);
								TextView itemTextView1 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_name);
								TextView itemTextView2 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_count);
								TextView itemTextView3 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_prise);
								TextView itemTextView4 = (TextView) itemView
										.findViewById(R.id.item_demanddetail_type);
								JSONObject itemJsonObject = fixitemlistarray
										.getJSONObject(i);
								String nameString = itemJsonObject
										.getString("oac_name");
								String priceString = itemJsonObject
										.getString("oac_price");
								String countString = itemJsonObject
										.getString("oac_count");
								String oac_is_bgtextString = itemJsonObject
										.getString("oac_is_bgtext");
								itemTextView1.setText(nameString);
								itemTextView2.setText("x" + countString);
								itemTextView3.setText("￥" + priceString);
								itemTextView4.setText(oac_is_bgtextString);

								fixDetailListLayout.addView(itemView);
							}
						} else {
							fixDetailLayout.setVisibility(View.GONE);
						}

						// 结算方式
						String SettlementWay = jo1
								.getString("SettlementWay");
						payType.setText(SettlementWay);

						// 费用备注
						if (!jo1.isNull("O_FeeText")) {
							String costDescriString = jo1.getString("O_FeeText");
							costDescri.setText(costDescriString);
							costDescriLayout.setVisibility(View.VISIBLE);
						} else {
							costDescriLayout.setVisibility(View.GONE);
						}
						// 救援费用
						String jiuyuanCostString = jo1.getString("RescueFee");
						jiuyuanCost.setText("￥" + jiuyuanCostString);
						// 各项金额
						String Summoney = jo1.getString("Summoney");
						amount.setText("￥" + Summoney);
						String O_LumpSumFee = jo1.getString("O_LumpSumFee");
						baoganAmount.setText("￥" + O_LumpSumFee);
						String O_NonLumpSumFee = jo1.getString("O_NonLumpSumFee");
						feibaoganAmount.setText("￥" + O_NonLumpSumFee);

						// Content is revealed only after every step above has succeeded.
						loadingLayout.setVisibility(View.GONE);
						nodataLayout.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);

					} else {
						loadingLayout.setVisibility(View.GONE);
						nodataLayout.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}
				break;
			case 2:
				try {
					// Only a ResultSign of 0 is acted on: the bottom buttons hide, MessageKey is
					// toasted, and the activity finishes one second later. Other codes, empty
					// replies and parse errors change nothing on screen.
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						LogUtil.e("确认订单返回结果", "result=" + result);
						JSONObject jo1 = new JSONObject(result);
						int code = jo1.getInt("ResultSign");
						String message = jo1.getString("MessageKey");
						switch (code) {
						case 0:
							btnLayout.setVisibility(View.GONE);
							Toast.makeText(OrderDetailActivity.this, message,
									Toast.LENGTH_SHORT).show();
							// This new Handler is also on the main looper; the one-second delay
							// lets the toast be seen before finish, and the result code again
							// follows type.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									switch (type) {
									case 1:
										setResult(110);
										break;
									case 2:
										setResult(220);
										break;
									}
									finish();
								}
							}, 1000);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Only request 1 with result code 10 reloads; any other combination leaves the page as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 返工页面返回
		case 1:
			if (resultCode == 10) {
				// 重新加载订单详情
				getDataAction();
				// Back to the loading state, so the old content stays hidden until case 1 shows
				// the new reply or the no-data view.
				loadingLayout.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
