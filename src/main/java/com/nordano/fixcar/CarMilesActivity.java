/*
 * Collects a mileage entry and hands it back to the caller. Committing returns the typed text in
 * the "carMiles" extra with result code 60 and closes the screen, while back closes without
 * setting a result.
 */
package com.nordano.fixcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;

public class CarMilesActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout button_back;
	private EditText editText;
	private TextView button_commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carmiles);
		initView();
	}

	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.carmiles_backlayout);
		button_back.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.carmiles_editText1);
		button_commit = (TextView) findViewById(R.id.carmiles_btncommit);
		button_commit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carmiles_backlayout:
			finish();
			break;
		case R.id.carmiles_btncommit:
			// The text is returned unchecked, so an empty field yields "" and non-numeric input is
			// passed through.
			String inputString = editText.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("carMiles", inputString);
			setResult(60, intent);
			finish();
			break;
		}
	}

}
