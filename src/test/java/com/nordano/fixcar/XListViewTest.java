/*
 * Exercises XListView's pull-to-refresh header and load-more footer with synthetic touch drags on
 * a laid-out list of three rows. The counters refreshes and loads record listener calls, and each
 * test checks that its own counter rises only when a drag goes far enough, the list is not already
 * busy and the feature is enabled. The other counter must stay at zero.
 */
package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordano.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class XListViewTest extends AppTest {
	/**
	 * Instance fields, and JUnit makes a new instance per test, so both counts start at zero.
	 */
	private int refreshes, loads;

	/** A list of three rows on a screen, counting its listener's calls. */
	private XListView smallList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Measuring and laying out at 480 x 800 gives the header and footer real sizes, which the
		// drag thresholds are measured against.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Drags a finger over the list by dy pixels (down when positive) in ten moves and lets go. */
	static void drag(XListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = 400;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceUntilStoppedAndOnlyWhileEnabled() {
		XListView list = smallList();
		TextView hint = list.findViewById(R.id.xlistview_header_hint_textview);
		drag(list, 80); // 44 px of the 60 px header
		assertEquals(0, refreshes);
		// A 200 px drag goes past the header's full height and starts exactly one refresh.
		drag(list, 200);
		assertEquals(1, refreshes);
		assertEquals("正在加载...", hint.getText().toString());
		drag(list, 200);
		assertEquals(1, refreshes); // still refreshing
		// stopRefresh returns the header to its idle hint and lets the next long pull refresh
		// again.
		list.stopRefresh();
		assertEquals("下拉刷新", hint.getText().toString());
		drag(list, 200);
		assertEquals(2, refreshes);
		list.stopRefresh();
		// With pull refresh disabled, even a long pull leaves the count at 2.
		list.setPullRefreshEnable(false);
		drag(list, 200);
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void footerLoadsMoreOnlyWhileEnabledAndNotLoading() {
		XListView list = smallList();
		// The footer content's parent is the footer view that takes the clicks.
		View footer = (View) list.findViewById(R.id.xlistview_footer_content).getParent();
		drag(list, -300);
		footer.performClick();
		assertEquals(0, loads); // off until the list enables it
		list.setPullLoadEnable(true);
		drag(list, -60); // 33 px of the 50 needed
		assertEquals(0, loads);
		drag(list, -300);
		assertEquals(1, loads);
		drag(list, -300);
		// Neither a drag nor a tap starts a second load while the first has not been stopped.
		footer.performClick();
		assertEquals(1, loads); // still loading
		list.stopLoadMore();
		// Once stopLoadMore is called, a footer tap alone starts a load, without any drag.
		footer.performClick();
		assertEquals(2, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		drag(list, -300);
		footer.performClick();
		assertEquals(2, loads);
		// Disabling load more also hides the footer content.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		assertEquals(0, refreshes);
	}
}
