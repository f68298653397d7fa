/*
 * Shows the pictures whose addresses arrive in the "data" intent extra as a swipeable pager.
 * initView builds one ImageView per address up front, and the inner adapter hands those same views
 * to the ViewPager. The picture itself is only fetched through BitmapUtils when a page is
 * instantiated. data and imageViews are read by the same index, so page i shows data.get(i) in
 * imageViews.get(i). Tapping a picture or the back layout finishes the activity.
 */
package com.nordano.fixcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.nordano.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PictureViewpagerActivity extends BaseActivity implements View.OnClickListener {
	
	// 声明控件
	private LinearLayout button_back;
	// 加载网络图片所用
	private BitmapUtils bitmapUtils;
	private ViewPager mViewPager;

	/**
	 * Picture addresses from the intent, kept index-aligned with imageViews for the adapter's
	 * instantiateItem.
	 */
	private ArrayList<String> data;

	// 存放ImageView的列表
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictureviewpager);
		initView();
	}

	private void initView() {
		// The same drawable serves as both loading and failure placeholder. RGB_565 stores 2 bytes
		// per pixel instead of ARGB_8888's 4, so it halves the memory of each decoded picture.
		bitmapUtils = new BitmapUtils(getApplication());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.friends_sends_pictures_no);
		bitmapUtils.configDefaultLoadingImage(R.drawable.friends_sends_pictures_no);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultShowOriginal(false);

		// The loop below reads its size, so the extra has to be present; an empty list gives a
		// pager with no pages.
		data = getIntent().getStringArrayListExtra("data");
		Log.e("图片路径", data.toString());
		for (int i = 0; i < data.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap anywhere on a picture closes the viewer, the same as the back layout.
					PictureViewpagerActivity.this.finish();
				}
			});
			imageViews.add(imageView);
		}
		button_back = (LinearLayout) findViewById(R.id.pictureviewpager_backlayout);
		mViewPager = (ViewPager) findViewById(R.id.pictureviewpager_viewpager);
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, imageViews);
		mViewPager.setAdapter(adapter);
		button_back.setOnClickListener(this);
	}

	private class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<ImageView> list;

		public ViewPagerAdapter(Context mContext, List<ImageView> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns the list size; an empty list gives zero pages.
			return list.size() != 0 ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page key is the ImageView itself, because instantiateItem returns the view it
			// added.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup pagerView, int position, Object object) {
			// Detaching is needed because an ImageView can have only one parent. If it stayed
			// attached, addView would fail when the pager re-creates this position.
			pagerView.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup pagerView, final int position) {
			ImageView imageView = imageViews.get(position);
			// Loading runs on every instantiation, so a page destroyed after swiping away is
			// requested again when it returns.
			bitmapUtils.display(imageView, data.get(position));
			pagerView.addView(imageView);
			return imageView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pictureviewpager_backlayout:
			this.finish();
			break;
		}
	}

}
