/*
 * Shows the photo URLs of the "urlList" extra as swipeable full-screen pages, opening at the
 * "index" extra. One ImageView per URL is built up front, and the pager adapter adds it to the
 * pager and loads its image when the page is needed, then removes it when the page is dropped. A
 * page listener keeps the title in step with the current page.
 */
package com.nordano.fixcar;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nordano.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the photo URLs of the "urlList" extra, opening at the "index" extra. The title
 * shows the current position as "n/total".
 */
public class ShowPictureActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout button_back;
	private TextView title;
	private ViewPager mViewPager;
	private BitmapUtils bitmapUtils;

	/**
	 * Index i here matches imageViews index i, so the adapter can load the right URL for each
	 * page.
	 */
	private ArrayList<String> urlList;
	// 存放ImageView的列表
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		initView();
	}

	private void initView() {
		bitmapUtils = new BitmapUtils(getApplication());
		bitmapUtils.configDefaultLoadingImage(R.drawable.friends_sends_pictures_no);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.friends_sends_pictures_no);

		urlList = getIntent().getStringArrayListExtra("urlList");
		int index = getIntent().getIntExtra("index", 0);
		// Views are made for every URL at once, but images load only when their page is
		// instantiated.
		for (int i = 0; i < urlList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageViews.add(imageView);
		}

		button_back = (LinearLayout) findViewById(R.id.showpicture_backlayout);
		button_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.showpicture_toptitle);
		mViewPager = (ViewPager) findViewById(R.id.showpicture_viewpager);
		mViewPager.setAdapter(new ViewPagerAdapter(imageViews));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so the title adds 1, e.g. the third of five pages shows
				// 3/5.
				title.setText((position + 1) + "/" + urlList.size());
			}
		});
		// The title is also set directly, because the listener only fires when the page changes,
		// and index 0 is already the current page.
		mViewPager.setCurrentItem(index);
		title.setText((index + 1) + "/" + urlList.size());
	}

	/**
	 * Serves the prebuilt views as pages instead of creating new ones.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<ImageView> list;

		public ViewPagerAdapter(List<ImageView> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the ImageView itself, as instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup pagerView, int position, Object object) {
			// The view is detached from the pager but kept in the list, so returning to the page
			// reuses it.
			pagerView.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup pagerView, int position) {
			ImageView imageView = list.get(position);
			// The image is loaded again each time the page is rebuilt after being dropped.
			bitmapUtils.display(imageView, urlList.get(position));
			pagerView.addView(imageView);
			return imageView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showpicture_backlayout:
			finish();
			break;
		}
	}
}
