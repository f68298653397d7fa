/*
 * Changes the signed-in user's password and then sends the user back to login. changePwdAction
 * checks the three fields in order and stops at the first failed rule with a toast. Only when all
 * rules pass does it post the old and new password to the user service. mHandler reads the reply:
 * on success it clears the saved "ischeck" flag, and three seconds later it finishes the tracked
 * activities and opens the login screen. The loading overlay and the disabled confirm button mark
 * a pending request.
 */
package com.nordano.fixcar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.ActivityCollector;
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ChangePwdActivity";
	private Context context;
	private LinearLayout button_back;
	private TextView button_confirm;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwd2;
	private RelativeLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		context = this;
		initView();
	}

	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.changepwd_backlayout);
		button_back.setOnClickListener(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.changepwd_loadingRelativeLayout);
		oldPwd = (EditText) findViewById(R.id.changepwd_oldpwd);
		newPwd = (EditText) findViewById(R.id.changepwd_newpwd);
		newPwd2 = (EditText) findViewById(R.id.changepwd_newpwd2);
		button_confirm = (TextView) findViewById(R.id.changepwd_btnconfirm);
		button_confirm.setOnClickListener(this);

	}

	// 修改密码操作
	private void changePwdAction() {
		// All three inputs are trimmed, so surrounding spaces are neither checked nor sent.
		String oPwd = oldPwd.getText().toString().trim();
		String nPwd = newPwd.getText().toString().trim();
		String nPwd2 = newPwd2.getText().toString().trim();
		if (TextUtils.isEmpty(oPwd)) {
			ToastUtil.showL(getApplication(), "请输入旧密码", true);
		} else if (TextUtils.isEmpty(nPwd)) {
			ToastUtil.showL(getApplication(), "请输入新密码", true);
		} else if (TextUtils.isEmpty(nPwd2)) {
			ToastUtil.showL(getApplication(), "请再次输入新密码", true);
		} else if (!nPwd.equals(nPwd2)) {
			ToastUtil.showL(getApplication(), "两次输入的新密码不相符！", true);
		} else if (oPwd.equals(nPwd2)) {
			ToastUtil.showL(getApplication(), "新密码不能和旧密码相同，请修改！", true);
		} else if (nPwd.length() >= 6 && nPwd2.length() >= 6) {
			// 发送网络请求
			String address = Configs.url + "CustomerUserServiceApp.svc/UpdatePassWord";
			JSONStringer jsonStringer = null;
			try {
				// Body shape: {"user":{"Id":userId,"oldpassword":oPwd,"newpassword":nPwd}}.
				jsonStringer = new JSONStringer().object().key("user").object().key("Id").value(UserData.userId)
						.key("oldpassword").value(oPwd).key("newpassword").value(nPwd).endObject().endObject();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new NetThread.PostDataThread(mHandler, address, jsonStringer, 1).start();
			loadingLayout.setVisibility(View.VISIBLE);
			button_confirm.setClickable(false);
		} else {
			ToastUtil.showL(getApplication(), "请输入6位以上的密码", true);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// Restored before parsing, so the screen recovers even when the reply is bad.
					button_confirm.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					String result = (String) msg.obj;
					if (null != result && !"".equals(result)) {
						LogUtil.e(TAG, result);
						JSONObject jsonObject = new JSONObject(result);
						// ResultSign 0 is success; any other value shows the server's MessageKey
						// text.
						int status = jsonObject.getInt("ResultSign");
						final String infoString = jsonObject.getString("MessageKey");
						switch (status) {
						// 成功
						case 0:
							ToastUtil.showL(context, "密码修改成功,3秒后将自动退出,请重新登录", true);
							// 保存登录状态
							SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							// Written with commit, which stores the flag synchronously before the
							// delayed teardown runs three seconds later.
							editor.putBoolean("ischeck", false);
							editor.commit();
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Finishes the activities tracked by ActivityCollector, then
									// starts LoginActivity.
									ActivityCollector.finishAll();
									Intent intent = new Intent();
									intent.setClass(getApplication(), LoginActivity.class);
									startActivity(intent);
								}

							}, 3000);
							break;
						default:
							ToastUtil.showL(context, infoString, true);
							break;
						}
					} else {
						// A null or empty reply counts as a failure.
						ToastUtil.showL(context, "修改密码失败！", true);
					}
				} catch (Exception e2) {
					ToastUtil.showL(context, "修改密码失败！", true);
					e2.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_backlayout:
			finish();
			break;
		case R.id.changepwd_btnconfirm:
			// The network check runs before validation, so with no connection even an incomplete
			// form shows the offline toast.
			if (NetWork.isNetStatue(getApplication())) {
				changePwdAction();
			} else {
				ToastUtil.showL(getApplication(), "请先连接网络！", true);
			}
			break;
		}
	}
}
