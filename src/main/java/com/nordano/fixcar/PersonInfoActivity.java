/*
 * Shows the logged-in user's details, read from the static UserData fields. It wires four actions:
 * back, change password (opens ChangePwdActivity), share, and exit. The full-screen share popup is
 * built once in onCreate and shown on demand. Taps on its root layout come back to this activity's
 * onClick, which dismisses it. Exit finishes every collected activity and then starts
 * LoginActivity.
 */
package com.nordano.fixcar;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.ActivityCollector;
import com.nordano.common.BaseActivity;
import com.nordano.common.LogUtil;
import com.nordano.common.UserData;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout button_back;
	private RelativeLayout button_changepwd;
	private RelativeLayout btnShare;
	private TextView button_exit;
	private TextView name;
	private TextView sex;
	private TextView wordCode;
	private TextView phone;
	private TextView mendian;

	private RelativeLayout rootViewLayout;
	private PopupWindow mPopupWindow;
	private int statueBarHeigh;
	private RelativeLayout popupRootLayout;
	private ImageView shareBitmap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		initWidget();
		// The popup must exist before the share row can be tapped, because onClick calls
		// mPopupWindow.showAtLocation without checking for null.
		initPopupWindows();
	}

	private void initWidget() {
		rootViewLayout=(RelativeLayout)findViewById(R.id.personinfo_rootView);

		button_back=(LinearLayout)findViewById(R.id.personinfo_backlayout);
		button_changepwd=(RelativeLayout)findViewById(R.id.personinfo_changepwd);
		btnShare=(RelativeLayout)findViewById(R.id.personinfo_share);
		name=(TextView)findViewById(R.id.personinfo_name);
		sex=(TextView)findViewById(R.id.personinfo_sex);
		wordCode=(TextView)findViewById(R.id.personinfo_code);
		phone=(TextView)findViewById(R.id.personinfo_phone);
		mendian=(TextView)findViewById(R.id.personinfo_mendian);
		button_exit=(TextView)findViewById(R.id.personinfo_btnexit);

		//设置个人信息
		name.setText(UserData.userName);
		sex.setText(UserData.usersex);
		wordCode.setText(UserData.usercode);
		phone.setText(UserData.userMoblie);
		mendian.setText(UserData.shopName);

		button_back.setOnClickListener(this);
		button_changepwd.setOnClickListener(this);
		button_exit.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personinfo_backlayout:
			finish();
			break;
		case R.id.personinfo_changepwd:
			Intent intent=new Intent();
			intent.setClass(this, ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.personinfo_share:
			// Anchored to the root view, at the top of the screen, shifted 100 px down.
			mPopupWindow.showAtLocation(rootViewLayout, Gravity.TOP, 0, 100);
			break;
		case R.id.personinfo_btnexit://退出程序，回到初始化登陆界面
			// Activities are finished before the login screen is started, so the new LoginActivity
			// is not among those closed.
			ActivityCollector.finishAll();
			Intent intent2=new Intent();
			intent2.setClass(getApplication(), LoginActivity.class);
			startActivity(intent2);
			break;
		// This id belongs to the popup's content. It reaches this switch because initPopupWindows
		// sets this activity as the listener on that layout.
		case R.id.share_rootLayout:
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			break;
		}
	}


	/**
	 * 获取状态栏的高度（屏幕高度与可见区域高度之差）
	 */
	private void getStatueBarHeigh(){
		Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    int screenHeigh = dm.heightPixels;

		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int applicationHeigh = outRect.height();
		// Math.abs keeps the value non-negative even if the visible frame reports a larger height
		// than the display metrics.
		statueBarHeigh=Math.abs(screenHeigh-applicationHeigh);

		LogUtil.e("状态栏高度", "statueBarHeigh="+statueBarHeigh);
	}

	/**
	 * 初始化Popup对话框
	 */
	private void initPopupWindows(){
		View contentView=LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);
		// MATCH_PARENT in both directions makes the popup cover the whole window, so any tap on
		// its root layout closes it.
		mPopupWindow=new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		popupRootLayout=(RelativeLayout)contentView.findViewById(R.id.share_rootLayout);
		shareBitmap=(ImageView)contentView.findViewById(R.id.share_bitmap);
		mPopupWindow.setFocusable(true); // 获取焦点
		mPopupWindow.setOutsideTouchable(true);//点击外部隐藏弹窗

        // A background drawable lets PopupWindow dismiss on outside touches and on the back key,
        // which setOutsideTouchable relies on.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupRootLayout.setOnClickListener(this);
	}



}
