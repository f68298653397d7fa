/*
 * Follows a push notification on a logged-in home screen: the broadcast raises an alert carrying
 * the push's text, and its positive button opens the detail of the order whose id the extra JSON
 * holds. The order's code is then loaded from the test backend.
 */
package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class PushTest extends AppTest {
	/** A notification while home is in front shows its alert; "去看看" opens that order's detail. */
	@Test
	public void notificationShowsAlertAndOpensTheOrder() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
		// setPackage limits the broadcast to the app's own receivers. The extra JSON names order
		// 9, whose number the detail screen later shows.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(main.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_ALERT, "您的订单已派车")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderId\":9}");
		main.sendBroadcast(push);
		// The alert shows asynchronously, so the test waits for it rather than reading it at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(alert).getTitle().toString());
		assertEquals("您的订单已派车", shadowOf(alert).getMessage().toString());

		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dismissal and the activity start posted by the click
		// before they are checked.
		ShadowLooper.idleMainLooper();
		assertFalse(alert.isShowing());
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		TextView code = detail.findViewById(R.id.orderDetail_orderCode);
		// The order code is filled in only after the detail's request answers, hence the wait.
		waitFor(() -> code.getText().length() > 0);
		assertEquals("FC202612150009", code.getText().toString());
	}
}
