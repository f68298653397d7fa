/*
 * Lets the user cancel an order. One radio choice plus free text form a reason that is posted to
 * the order service, and the reply decides whether the screen closes. initView reads the order id
 * from the launching intent, and onCheckedChanged keeps the chosen option's label in
 * ischecknumber. onClick joins that label with the typed text before sending it. While a request
 * is pending, the loading overlay is shown and the commit button is unclickable; mHandler undoes
 * both when the reply arrives.
 */
package com.nordano.fixcar;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.UserData;
import com.nordano.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CancleOrderActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout button_back;
	private TextView button_commit;
	/**
	 * Order id read from the "orderID" extra. It is -1 when the extra is absent, and that value is
	 * still sent as it is.
	 */
	private int o_id;
	private RadioGroup radioGroup;
	private EditText editText;
	/**
	 * Label of the selected reason option. It stays "" until a choice is made, so the remark can
	 * be only the typed text.
	 */
	private String ischecknumber = "";
	private RelativeLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancleorder);
		initView();
	}

	private void initView() {
		o_id = getIntent().getIntExtra("orderID", -1);
		loadingLayout = (RelativeLayout) findViewById(R.id.cancleorder_loadingRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.cancleorder_backlayout);
		button_back.setOnClickListener(this);
		button_commit = (TextView) findViewById(R.id.cancleorder_btncommit);
		button_commit.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.cancleorder_radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		editText = (EditText) findViewById(R.id.cancleorder_editText1);
		editText.setOnClickListener(this);

	}

	//监听某个单选项被点击
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's current selection rather than checkedId. When nothing is checked the
		// id matches no case, every color is reset, and ischecknumber keeps its previous value.
		int id = group.getCheckedRadioButtonId();//获取当前选中的radiobutton的id如果没有则返回-1
		RadioButton radioButton0 = (RadioButton) findViewById(R.id.cancleorder_radio0);
		RadioButton radioButton1 = (RadioButton) findViewById(R.id.cancleorder_radio1);
		RadioButton radioButton2 = (RadioButton) findViewById(R.id.cancleorder_radio2);
		RadioButton radioButton3 = (RadioButton) findViewById(R.id.cancleorder_radio3);
		// Each option is first reset to the grey text color, so that only the newly selected one
		// is highlighted below.
		radioButton0.setTextColor(Color.rgb(62, 62, 62));
		radioButton1.setTextColor(Color.rgb(62, 62, 62));
		radioButton2.setTextColor(Color.rgb(62, 62, 62));
		radioButton3.setTextColor(Color.rgb(62, 62, 62));
		switch (id) {
		case R.id.cancleorder_radio0:
			ischecknumber = radioButton0.getText().toString();
			radioButton0.setTextColor(Color.rgb(27, 157, 255));
			break;
		case R.id.cancleorder_radio1:
			ischecknumber = radioButton1.getText().toString();
			radioButton1.setTextColor(Color.rgb(27, 157, 255));
			break;
		case R.id.cancleorder_radio2:
			ischecknumber = radioButton2.getText().toString();
			radioButton2.setTextColor(Color.rgb(27, 157, 255));
			break;
		case R.id.cancleorder_radio3:
			ischecknumber = radioButton3.getText().toString();
			radioButton3.setTextColor(Color.rgb(27, 157, 255));
			break;
		}
		LogUtil.e("ischecknumber", "ischecknumber==" + ischecknumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancleorder_backlayout:
			finish();
			break;
		case R.id.cancleorder_btncommit:
			if (NetWork.isNetStatue(getApplication())) {
				String inputString = editText.getText().toString();
				LogUtil.e("单选项的值", "单选项的值=" + ischecknumber);
				LogUtil.e("输入框的值", "输入框的值=" + inputString);
				// The reason is a plain concatenation with no separator, so option label "A" and
				// input "B" give "AB". Either part may be empty.
				String remark = ischecknumber + inputString;
				String address = Configs.url + "OrderServiceApp.svc/CancellOrder";
				String name = UserData.userName;
				try {
					// Body shape:
					// {"model":{"Id":o_id,"O_CancelledReason":remark,"O_CancelledPerson":userName}}.
					JSONStringer jsonStringer = new JSONStringer().object().key("model").object().key("Id").value(o_id)
							.key("O_CancelledReason").value(remark).key("O_CancelledPerson").value(name).endObject()
							.endObject();
					// Tagged with id 1, the value handled by mHandler's case 1.
					new NetThread.PostDataThread(mHandler, address, jsonStringer, 1).start();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Blocks repeat submissions until mHandler re-enables the button.
				loadingLayout.setVisibility(View.VISIBLE);
				button_commit.setClickable(false);
			} else {
				ToastUtil.showL(getApplication(), "请先连接网络！", true);
			}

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
					String result = (String) msg.obj;
					// The overlay and button are restored before parsing, so they recover even if
					// parsing then throws.
					loadingLayout.setVisibility(View.GONE);
					button_commit.setClickable(true);
					// A null or empty reply only restores the UI; no message is shown.
					if (null == result || result.equals("")) {

					} else {
						LogUtil.e("取消订单返回结果", result);
						JSONObject jsonObject = new JSONObject(result);
						// ResultSign 0 means success. Any other value only shows the server's
						// MessageKey text and keeps the screen open.
						int status = jsonObject.getInt("ResultSign");
						final String infoString = jsonObject.getString("MessageKey");
						switch (status) {
						case 0:
							Toast.makeText(CancleOrderActivity.this, infoString, Toast.LENGTH_SHORT).show();
							// Closes after one second so the toast can be seen before the activity
							// finishes.
							Handler handler2 = new Handler();
							handler2.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}

							}, 1000);

							break;

						default:
							Toast.makeText(CancleOrderActivity.this, infoString, Toast.LENGTH_SHORT).show();
							break;
						}
					}

				} catch (Exception e2) {
					// Any parse error, such as a missing ResultSign or a non-JSON reply, lands
					// here with a generic failure toast.
					e2.printStackTrace();
					Toast.makeText(CancleOrderActivity.this, "操作失败请重试", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;

			}
		}
	};
}
