/*
 * Shows one image, given as the "path" extra, and lets the user ask for it to be deleted. Tapping
 * delete returns result code 100 with the same path to the caller. Back or a tap on the image
 * closes the screen without setting a result.
 */
package com.nordano.fixcar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nordano.common.BaseActivity;
import com.nordano.common.ScreenUtil;

public class DeletePictureActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout button_back;
	private TextView button_delete;
	private ImageView imageView;
	private String pathStr;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deletepicture);
		initView();
	}

	private void initView() {
		pathStr = getIntent().getStringExtra("path");

		// Decoding is capped to a square of half the screen width, e.g. 540 by 540 on a
		// 1080-pixel-wide screen, and RGB_565 uses two bytes per pixel instead of four, so a large
		// photo is shown scaled down.
		int width = ScreenUtil.getScreenWidth(this) / 2;
		bitmapUtils = new BitmapUtils(getApplication());
		bitmapUtils.configDefaultLoadingImage(R.drawable.friends_sends_pictures_no);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.friends_sends_pictures_no);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultShowOriginal(false);
		bitmapUtils.configDefaultBitmapMaxSize(width, width);

		button_back = (LinearLayout) findViewById(R.id.deletepicture_backlayout);
		button_delete = (TextView) findViewById(R.id.deletepicture_btndelete);
		imageView = (ImageView) findViewById(R.id.deletepicture_imageView1);
		bitmapUtils.display(imageView, pathStr);
		button_back.setOnClickListener(this);
		button_delete.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deletepicture_backlayout:
			finish();
			break;
		case R.id.deletepicture_btndelete:
			Intent intent = new Intent();
			intent.putExtra("path", pathStr);
			setResult(100, intent);
			finish();
			break;
		case R.id.deletepicture_imageView1:
			finish();
			break;
		}
	}
}
