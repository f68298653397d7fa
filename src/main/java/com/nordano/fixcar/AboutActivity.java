/*
 * Shows the installed version and closes when the back area is tapped.
 */
package com.nordano.fixcar;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;

/**
 * 关于页面，显示当前版本号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout button_back;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.about_backlayout);
		button_back.setOnClickListener(this);
		version = (TextView) findViewById(R.id.about_version);
		// If the version lookup fails, only the label is shown, since GetVersion returns "".
		version.setText("版本号：" + GetSystem.GetVersion(this, Configs.PackString));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_backlayout:
			finish();
			break;
		}
	}
}
