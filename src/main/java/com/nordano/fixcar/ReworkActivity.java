/*
 * Sends a rework request for one order. The user picks a date and time through
 * DateTimePickActivity, types a reason, and commits. The commit posts
 * {"model":{"Id","O_ReworkDateStr","O_ReworkReason"}} to UserBack. While the request is
 * outstanding, the commit button is unclickable and the loading view shows, and mHandler undoes
 * both when the reply arrives. On ResultSign 0 it shows the server message, then after one second
 * sets result 10 and finishes.
 */
package com.nordano.fixcar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ReworkActivity extends BaseActivity implements View.OnClickListener {

	private TextView time;
	private EditText editText;
	private TextView button_commit;

	/**
	 * Stays "" until a time is picked, and is sent as "" if the user never opens the picker.
	 */
	private String timeStr = "";
	/**
	 * -1 when the caller passes no "orderId"; it is sent as the model Id unchanged.
	 */
	private int orderId;

	private RelativeLayout loadingLayout;
	private LinearLayout button_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rework);
		initView();
	}

	private void initView() {
		orderId = getIntent().getIntExtra("orderId", -1);
		loadingLayout = (RelativeLayout) findViewById(R.id.rework_loadingRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.rework_backlayout);
		button_back.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.rework_message);
		button_commit = (TextView) findViewById(R.id.rework_btncommit);
		button_commit.setOnClickListener(this);
		time = (TextView) findViewById(R.id.rework_time);
		findViewById(R.id.rework_timeLayout).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DateTimePickActivity answers type 3 with result 30 and the picked "datetime".
		if (resultCode == 30) {
			// Also kept in timeStr, because the commit reads the field rather than the TextView.
			timeStr = data.getStringExtra("datetime");
			time.setText(timeStr);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rework_backlayout:
			this.finish();
			break;
		case R.id.rework_timeLayout:
			Intent intent = new Intent();
			intent.setClass(this, DateTimePickActivity.class);
			// type 3 selects the picker mode that onActivityResult expects to answer with result
			// 30.
			intent.putExtra("type", 3);
			startActivityForResult(intent, 3);
			break;
		case R.id.rework_btncommit:
			// An empty reason is sent as an empty string, since nothing checks it.
			String message = editText.getText().toString();

			try {
				String url = Configs.url + "OrderServiceApp.svc/UserBack";
				// With orderId 7 and time "T" the body is
				// {"model":{"Id":7,"O_ReworkDateStr":"T","O_ReworkReason":"..."}}.
				JSONStringer jsonStringer = new JSONStringer().object().key("model").object().key("Id").value(orderId)
						.key("O_ReworkDateStr").value(timeStr).key("O_ReworkReason").value(message).endObject()
						.endObject();
				new NetThread.PostDataThread(mHandler, url, jsonStringer, 1).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Blocks a second commit until mHandler receives the reply.
			button_commit.setClickable(false);
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// Re-enabled before parsing, so any reply, even one that later throws, lets
					// the user retry.
					button_commit.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						LogUtil.e("返工返回结果", "result=" + result);
						JSONObject object = new JSONObject(result);
						// Missing ResultSign or MessageKey throws into the catch, and no toast is
						// shown.
						int code = object.getInt("ResultSign");
						String message = object.getString("MessageKey");
						// Only ResultSign 0 produces feedback; any other code leaves the screen
						// silently open.
						switch (code) {
						case 0:
							Toast.makeText(ReworkActivity.this, message, Toast.LENGTH_SHORT).show();
							Handler handler = new Handler();
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// Result code 10 reaches the activity that started this one,
									// one second after the toast appears.
									ReworkActivity.this.setResult(10);
									ReworkActivity.this.finish();
								}
							};
							handler.postDelayed(runnable, 1000);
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

}
