/*
 * Lets the user choose one maintenance category from a radio group and returns its label. Each
 * check stores the checked button's text in msg. Commit returns msg under "baoyangString" with
 * result code 60 and closes. Back closes without setting a result.
 */
package com.nordano.fixcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.common.LogUtil;

public class BaoYangChoseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private LinearLayout button_back; // 退出
	private RadioGroup radioGroup;
	private TextView button_commit;
	/**
	 * Starts empty, so committing before any choice returns an empty string.
	 */
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoyangsingletonchose);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.baoyang_backlayout);
		radioGroup = (RadioGroup) findViewById(R.id.baoyang_radioGroup1);
		radioGroup.setOnCheckedChangeListener(this);
		button_commit = (TextView) findViewById(R.id.baoyang_btnCommit);
		button_back.setOnClickListener(this);
		button_commit.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the three known radio ids update msg. Any other id leaves the previous choice in
		// place.
		switch (checkedId) {
		case R.id.baoyang_radio1:
			// Reads the label from the checked button itself, so the returned value is whatever
			// text the layout shows.
			msg = ((RadioButton)group.findViewById(checkedId)).getText().toString();
			LogUtil.e("RadioGroup", "msg");
			break;
		case R.id.baoyang_radio2:
			msg = ((RadioButton)group.findViewById(checkedId)).getText().toString();
			LogUtil.e("RadioGroup", "msg");
			break;
		case R.id.baoyang_radio3:
			msg = ((RadioButton)group.findViewById(checkedId)).getText().toString();
			LogUtil.e("RadioGroup", "msg");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baoyang_backlayout: //返回
			finish();
			break;
		case R.id.baoyang_btnCommit: //提交保养类别
			Intent intent = new Intent();
			intent.putExtra("baoyangString", msg);
			setResult(60, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
