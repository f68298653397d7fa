/*
 * Collects two star ratings and one shared text comment for an order and posts them as an
 * evaluation. On commit, when the network is up, getDataAction builds one record per rating and
 * sends them through a background POST. Meanwhile the loading layout is shown and the commit
 * button is disabled. The reply comes back to mHandler as message 1, which re-enables the button
 * and shows the server's message, closing the screen a second later on success.
 */
package com.nordano.fixcar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nordano.bean.EvalutionEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class EvaluationActivity extends BaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {
	private LinearLayout button_back;
	private RelativeLayout loadingLayout;
	private TextView button_commit;
	private EditText editText;
	private RatingBar ratingBar_one;
	private RatingBar ratingBar_two;
	/**
	 * Kept in step with the bars by onRatingChanged; the request itself reads the bars directly.
	 */
	private float rating1 = 5.0f;
	private float rating2 = 5.0f;
	private int orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		initView();
	}

	private void initView() {
		orderid = getIntent().getIntExtra("orderid", -1);
		button_back = (LinearLayout) findViewById(R.id.evalution_backlayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.evalution_loadingRelativeLayout);
		ratingBar_one = (RatingBar) findViewById(R.id.evalution_ratingBar1);
		ratingBar_two = (RatingBar) findViewById(R.id.evalution_ratingBar2);
		editText = (EditText) findViewById(R.id.evalution_editText1);
		button_commit = (TextView) findViewById(R.id.evalution_commit);
		// Both bars start at 5, matching rating1 and rating2.
		ratingBar_one.setRating(5);
		ratingBar_two.setRating(5);

		button_back.setOnClickListener(this);
		button_commit.setOnClickListener(this);
		ratingBar_one.setOnRatingBarChangeListener(this);
		ratingBar_two.setOnRatingBarChangeListener(this);
	}

	private void getDataAction() {
		String url = Configs.url
				+ "OrderEvaluateInfoServiceApp.svc/insert";

		try {
			List<EvalutionEntity> jsonArrayList = new ArrayList<EvalutionEntity>();
			// Two passes give two records in a fixed order: type "1" from the first bar, then type
			// "2" from the second, each with the same order id and comment.
			for (int i = 0; i < 2; i++) {
				if (i == 0) {
					EvalutionEntity item = new EvalutionEntity();
					item.setOEI_Type("1");
					// The cast drops any fraction, so a rating of 3.5 is sent as "3".
					item.setOEI_Result(String.valueOf((int) ratingBar_one
							.getRating()));
					item.setO_ID(String.valueOf(orderid));
					item.setOEI_Content(editText.getText().toString());
					jsonArrayList.add(item);
				} else if (i == 1) {
					EvalutionEntity item = new EvalutionEntity();
					item.setOEI_Type("2");
					item.setOEI_Result(String.valueOf((int) ratingBar_two
							.getRating()));
					item.setO_ID(String.valueOf(orderid));
					item.setOEI_Content(editText.getText().toString());
					jsonArrayList.add(item);
				}
			}
			String jsonString = JSON.toJSONString(jsonArrayList);
			LogUtil.e("最终阿里json数据", "jsonString=" + jsonString);
			// The list goes in as a string, not a nested array: the body is
			// {"model":{"jsonstr":"[...]"}}, with the record array escaped inside jsonstr.
			JSONStringer jsonStringer = new JSONStringer().object().key("model")
					.object().key("jsonstr").value(jsonString).endObject()
					.endObject();
			// Message code 1 is the case handled in mHandler.
			new NetThread.PostDataThread(mHandler, url, jsonStringer, 1).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					LogUtil.e("评价返回结果", result);
					// Done before the reply is checked, so the button is usable again whatever the
					// reply; an empty reply only hides the loading layout and shows no message.
					loadingLayout.setVisibility(View.GONE);
					button_commit.setClickable(true);
					if (result != null && !result.equals("")) {
						JSONObject obj = new JSONObject(result);
						// ResultSign 0 is success; any other value only shows the MessageKey text
						// and leaves the screen open for another try.
						int code = obj.getInt("ResultSign");
						String reason = obj.getString("MessageKey");
						switch (code) {
						case 0:
							Toast.makeText(EvaluationActivity.this, reason,
									Toast.LENGTH_SHORT).show();
							// finish is delayed 1000 ms on the main thread so the success toast
							// appears while this screen is still showing.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									EvaluationActivity.this.finish();
								}
							}, 1000);

							break;

						default:
							Toast.makeText(EvaluationActivity.this, reason,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(EvaluationActivity.this, "操作失败请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evalution_backlayout:
			EvaluationActivity.this.finish();
			break;
		case R.id.evalution_commit:
			LogUtil.e("订单评价提交事件", "点击了");
			// Without a network nothing is sent and the button stays enabled.
			if (NetWork.isNetStatue(this.getApplication())) {
				getDataAction();
				loadingLayout.setVisibility(View.VISIBLE);
				// Disabling commit blocks a second submission until mHandler re-enables it on the
				// reply.
				button_commit.setClickable(false);
			} else {
				ToastUtil.showL(this.getApplication(), "请先连接网络！", true);
			}
			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		int id = ratingBar.getId();
		switch (id) {
		case R.id.evalution_ratingBar1:
			rating1 = rating;
			LogUtil.e("ratintbar", "rating1=" + rating1);
			break;
		case R.id.evalution_ratingBar2:
			rating2 = rating;
			LogUtil.e("ratintbar", "rating2=" + rating2);
			break;
		}

	}

}
