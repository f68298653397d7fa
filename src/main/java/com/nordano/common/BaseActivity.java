/*
 * A base screen that registers itself with ActivityCollector for its lifetime and, each time it
 * resumes, becomes the context that GetJPushMessage shows its dialogs on.
 */
package com.nordano.common;

import android.app.Activity;
import android.os.Bundle;

import com.nordano.broadcast.GetJPushMessage;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 推送的对话框显示在前台的界面上
		GetJPushMessage.staticContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
