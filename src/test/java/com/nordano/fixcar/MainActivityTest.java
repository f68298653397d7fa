/*
 * Checks the home screen after logging in as user 1. It waits until the totals and the open-order
 * count have arrived from the backend, then compares them with the seed data. It also checks the
 * alias registration log, the drawer and buttons that open other screens, and the double back
 * press that closes every screen. home clears the static ActivityCollector list before building
 * MainActivity from the login intent.
 */
package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.common.ActivityCollector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	private static MainActivity home() {
		ActivityCollector.activities.clear();
		return Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Header, totals of the finished orders per type, unfinished count, alias, the entries and buttons. */
	@Test
	public void homeShowsTheUsersDataAndOpensItsScreens() {
		MainActivity main = home();
		TextView jiuyuan = main.findViewById(R.id.left_listview_headview_jiuyuan);
		// Both replies are in once the rescue total has left "0" and the order count no longer
		// ends with the full-width "：0".
		waitFor(() -> !"0".equals(jiuyuan.getText().toString())
				&& !text(main, R.id.main_orderCount).endsWith("：0"));
		assertEquals("张伟", text(main, R.id.left_listview_headview_personname));
		// finished orders (state 8) of user 1: 事故 14, 27; 故障 13, 20, 23, 26, 29; 保养 12, 19, 22, 25, 30;
		// 救援 15, 16, 24 (with their rescue fees)
		assertEquals("1400.00", text(main, R.id.left_listview_headview_shigu));
		assertEquals("1670.00", text(main, R.id.left_listview_headview_guzhang));
		assertEquals("2100.00", text(main, R.id.left_listview_headview_baoyang));
		assertEquals("1700.00", text(main, R.id.left_listview_headview_jiuyuan));
		assertEquals("当前未完成订单数：11", text(main, R.id.main_orderCount));
		// ShadowLog records Log calls; under the alias tag, one message must report status code 0.
		assertTrue(ShadowLog.getLogsForTag("注册别名状态码").stream().anyMatch(l -> l.msg.equals("arg0=0")));

		ListView menu = main.findViewById(R.id.left_drawer);
		// Clicks the drawer row by its text through the list shadow.
		shadowOf(menu).clickFirstItemContainingText("订单管理");
		assertEquals(OrderManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_orderCountLayout).performClick();
		assertEquals(OrderManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		int[] buttons = { R.id.main_shigu, R.id.main_guzhang, R.id.main_baoyang, R.id.main_jiuyuan };
		// The button array follows types 1 to 4, so the loop index is the "type" extra each
		// OrderInfoActivity intent must carry.
		for (int type = 1; type <= 4; type++) {
			main.findViewById(buttons[type - 1]).performClick();
			Intent order = shadowOf(main).getNextStartedActivity();
			assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
			assertEquals(type, order.getIntExtra("type", 0));
		}
	}

	/** About from the menu shows the app's version; back twice on home closes every screen. */
	@Test
	public void aboutShowsTheVersionAndBackTwiceExits() {
		MainActivity main = home();
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).clickFirstItemContainingText("关于我们");
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("版本号：1.0", text(about, R.id.about_version));

		// The same back event is sent twice without advancing the clock. The first only shows the
		// toast and keeps both screens; the second finishes home and the About screen opened from
		// it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing() || about.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing() && about.isFinishing());
	}
}
