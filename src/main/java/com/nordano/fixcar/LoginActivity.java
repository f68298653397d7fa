/*
 * Runs the sign-in screen: on creation it binds the views, refills the mobile number and, when the
 * remember box was left checked, the password from the "loginInfo" preferences, reads the
 * installed versionName and asks the server whether a newer app is needed. Each request runs on a
 * NetThread.GetDataThread that is given the shared handler and a what code, and the handler routes
 * each reply by that code to LoginData, UpdateData or Login. A successful login copies the profile
 * into the static UserData fields, saves the credentials, opens MainActivity and finishes this
 * screen.
 */
package com.nordano.fixcar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.UpdateManager;
import com.nordano.common.UserData;
import com.nordano.widget.ToastUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Message codes shared by the request threads and the handler; they must stay distinct because
	 * the handler routes only on msg.what.
	 */
	private final int LOGIN = 1;
	private final int Update = 2;
	private final int WaitLogin = 3;
	/**
	 * 登录按钮
	 */
	Button login_btn;
	EditText et_Mobile, et_Password;
	String Mobile, Password;
	// 从SharedPreferences 中读取的数据
	boolean IsNeedPwd = false;
	String AV_APPPATH, aaData;
	private boolean mIsEngineInitSuccess = false;
	double AV_VERSIONNUMBER;

	/** 记住密码 **/
	CheckBox checkBox;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	private int versionCode;
	private String versionName;
	private RelativeLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		getAPPVersion();
		// Must follow getAPPVersion, because the update query sends versionName, which is still
		// null until that call fills it.
		isUpdate();

	}

	private void Login() {
		Mobile = et_Mobile.getText().toString();
		Password = et_Password.getText().toString();
		if (Mobile != null && !Mobile.equals(""))
			if (Password != null && !Password.equals("")) {
				loadingLayout.setVisibility(View.VISIBLE);
				login_btn.setClickable(false);
				String url;
				// Uri.encode keeps reserved characters from splitting the query, so a password
				// "a&b" is sent as "a%26b".
				url = Configs.url + "CustomerUserServiceApp.svc/Login?" + "moblie=" + Uri.encode(Mobile) + "&password="
						+ Uri.encode(Password);
				new NetThread.GetDataThread(handler, url, LOGIN).start();
			} else
				Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT).show();
	}

	private void getAPPVersion() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0表示不带附加标志
		PackageInfo packInfo;
		try {
			// If the package lookup fails, versionName stays null and versionCode stays 0.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits 1.5 s off the UI thread, then posts WaitLogin, which the handler turns into Login()
	 * using whatever the fields hold at that moment; an interrupt is only logged and the message
	 * is still sent.
	 */
	class WaitLoginThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = WaitLogin;
			handler.sendMessage(message);
		}
	}

	// 更新数据
	private void UpdateData(Message msg) {
		try {
			System.out.println(msg.obj.toString());
			String result = (String) msg.obj;
			JSONObject jsonObject;
			jsonObject = new JSONObject(result);
			boolean isupdate = jsonObject.getBoolean("IsNeedUpdate");
			// AppPath is read even when no update is needed, so a reply without it throws and is
			// swallowed by the catch, showing no dialog.
			final String url = jsonObject.getString("AppPath");
			if (isupdate) {
				new AlertDialog.Builder(this).setTitle(R.string.system_note).setMessage(R.string.tv_check_update)
						.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download URL from the reply is captured here; the negative
								// button only dismisses the dialog.
								UpdateManager mUpdateManager = new UpdateManager(LoginActivity.this, url, "正在下载更新");
								mUpdateManager.checkUpdateInfo();
							}
						}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 处理登录结果
	private void LoginData(Message msg) {
		// The overlay and button are restored before parsing, so even a malformed reply leaves the
		// screen usable.
		loadingLayout.setVisibility(View.GONE);
		login_btn.setClickable(true);
		try {
			LogUtil.e("登录成功返回结果", msg.obj.toString());
			String result = (String) msg.obj;
			JSONObject jsonObject;
			jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			String message = jsonObject.getString("message");
			// Only code 1 counts as success; any other code shows the server's own message text.
			switch (code) {
			case 1:

				// Every field is read before any UserData assignment, so a missing key throws
				// before the shared state is partly overwritten and ends in the generic error
				// toast.
				int id = jsonObject.getInt("id");
				String sex = jsonObject.getString("sex");

				String mobileString = jsonObject.getString("moblie");

				String name = jsonObject.getString("name");

				String csname = jsonObject.getString("csName");

				String num = jsonObject.getString("num");
				String csAddress = jsonObject.getString("csAddress");

				double cs_Lng = jsonObject.getDouble("cs_Lng");

				double cs_Lat = jsonObject.getDouble("cs_Lat");

				UserData.userId = id;
				UserData.usercode = num;
				UserData.userName = name;
				UserData.userMoblie = mobileString;
				UserData.usersex = sex;
				UserData.shopName = csname;
				UserData.loginMobile = Mobile;
				UserData.csAddress = csAddress;
				UserData.cs_Lng = cs_Lng;
				UserData.cs_Lat = cs_Lat;
				// The mobile number is always stored, while the password and both flags are stored
				// only when the box is checked.
				editor.putString("mobile", Mobile);

				if (checkBox.isChecked()) {
					editor.putString("password", Password);
					// 保存记住密码多选框的状态
					editor.putBoolean("ischeck", true);
					editor.putBoolean("IsNeedPwd", true);
				}
				// commit writes synchronously, so the preferences are on disk before the next
				// screen starts.
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);

				// Finishing removes this screen from the back stack, so Back from MainActivity
				// does not return here.
				finish();
				break;
			default:
				ToastUtil.showL(getApplication(), message, true);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showL(getApplication(), "登录异常，请重试。", true);
		}
	}

	private boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void isUpdate() {
		// The update check runs only while external storage is mounted; otherwise a long toast is
		// shown and no request is made.
		if (isSdCardExist()) {
			String URL = Configs.url + "AppVersionServiceApp.svc/GetAppVersion?" + "appType=" + 1 + "&"
					+ "terminalType=" + 1 + "&" + "version=" + versionName;
			Thread t = new NetThread.GetDataThread(handler, URL, Update);
			t.start();

		} else {
			Toast.makeText(this, R.string.SD_NOTFIND, Toast.LENGTH_LONG).show();
		}

	}

	private void getSharedPreferences() {
		// Double.valueOf throws NumberFormatException when the returned version text is not
		// numeric.
		AV_VERSIONNUMBER = Double.valueOf(GetSystem.GetVersion(getApplicationContext(), Configs.PackString));
		// Reads a different preferences file from init, with capitalised keys, and IsNeedPwd
		// defaults to true.
		SharedPreferences sp = getSharedPreferences(Configs.sharedPreferencesName, Context.MODE_PRIVATE);
		Mobile = sp.getString("Mobile", "");
		Password = sp.getString("Password", "");
		IsNeedPwd = sp.getBoolean("IsNeedPwd", true);
		AV_APPPATH = sp.getString("AV_APPPATH", "");
		aaData = sp.getString("aaData", "");
		et_Mobile.setText(Mobile);
		et_Password.setText(Password);
	}

	// 不需要密码时延时自动登录
	private void Judge() {
		// Both branches enable the button; only a false IsNeedPwd also starts the delayed
		// automatic login.
		if (IsNeedPwd) {
			login_btn.setEnabled(true);
		} else {
			login_btn.setEnabled(true);
			new WaitLoginThread().start();
		}
	}

	public void init() {
		loadingLayout = (RelativeLayout) findViewById(R.id.login_loadingRelativeLayout);
		et_Mobile = (EditText) findViewById(R.id.et_account);
		et_Password = (EditText) findViewById(R.id.et_password);
		sharedPreferences = this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// 记住用户名、密码、
		editor = sharedPreferences.edit();
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(onClickListener);
		checkBox = (CheckBox) this.findViewById(R.id.checkBox1);
		// 判断记住密码多选框的状态
		String mobile = sharedPreferences.getString("mobile", null);
		String pwd = sharedPreferences.getString("password", null);
		Boolean ischeck = sharedPreferences.getBoolean("ischeck", false);
		if (mobile != null && !mobile.equals("")) {
			et_Mobile.setText(mobile);
		}
		if (ischeck) {
			checkBox.setChecked(ischeck);
			if (pwd != null && !pwd.equals("")) {
				et_Password.setText(pwd);
			}
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Each toggle is committed at once, so the checkbox state persists even if no
				// login follows.
				if (arg1) {
					editor.putBoolean("ischeck", true);

				} else if (!arg1) {
					editor.putBoolean("ischeck", false);
				}
				editor.commit();
			}
		});

	}

	/**
	 * 按钮监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				// Login is attempted only when NetWork.isNetStatue reports a connection.
				if (NetWork.isNetStatue(getApplication())) {
					Login();
				} else {
					ToastUtil.showL(getApplication(), "请先连接网络！", true);
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Built during field initialisation on the thread creating the activity, so handleMessage runs
	 * there and can update the views directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN:
				LoginData(msg);
				break;
			case Update:
				UpdateData(msg);
				break;
			case WaitLogin:
				Login();
				break;

			default:
				break;
			}
		}
	};

}
