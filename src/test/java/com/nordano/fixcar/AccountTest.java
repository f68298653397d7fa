/*
 * Covers the personal-info screen and the password change end to end against the test backend.
 * personInfo logs in as user 1, builds home from the intent the login screen started, and taps the
 * drawer header to open PersonInfoActivity. From there the tests check the shown fields, the share
 * popup, log-out, and the password rules. After a change, they log in again to see which password
 * the server now accepts.
 */
package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordano.common.ActivityCollector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class AccountTest extends AppTest {
	private MainActivity main;

	/** Logs in as user 1 and opens 我的 from home. */
	private PersonInfoActivity personInfo() {
		// ActivityCollector.activities is static, so it is emptied before each home screen is
		// built.
		ActivityCollector.activities.clear();
		// Kept in a field so the tests can check that log-out and password change also finish the
		// home screen.
		main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
		main.findViewById(R.id.left_listview_headview_item).performClick();
		return next(main, PersonInfoActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user's data, the share popup (a tap closes it) and log out back to LoginActivity. */
	@Test
	public void personInfoShowsTheUserSharesAndLogsOut() {
		PersonInfoActivity person = personInfo();
		assertEquals("张伟", text(person, R.id.personinfo_name));
		assertEquals("男", text(person, R.id.personinfo_sex));
		assertEquals("KH0001", text(person, R.id.personinfo_code));
		assertEquals("13800000001", text(person, R.id.personinfo_phone));
		assertEquals("朝阳门店", text(person, R.id.personinfo_mendian));

		person.findViewById(R.id.personinfo_share).performClick();
		// The share popup is taken from the application shadow's latest popup window, since the
		// screen does not expose it.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.share_rootLayout).performClick();
		assertFalse(share.isShowing());

		person.findViewById(R.id.personinfo_btnexit).performClick();
		// Exiting finishes both the home and info screens and starts LoginActivity.
		assertTrue(main.isFinishing() && person.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Fills the three fields, taps confirm, then waits until the loading overlay is gone. For
	 * rules refused on the screen the overlay is already gone, so waitFor returns after a single
	 * looper pass.
	 */
	private static void change(ChangePwdActivity screen, String old, String new1, String new2) {
		((EditText) screen.findViewById(R.id.changepwd_oldpwd)).setText(old);
		((EditText) screen.findViewById(R.id.changepwd_newpwd)).setText(new1);
		((EditText) screen.findViewById(R.id.changepwd_newpwd2)).setText(new2);
		screen.findViewById(R.id.changepwd_btnconfirm).performClick();
		waitFor(() -> screen.findViewById(R.id.changepwd_loadingRelativeLayout).getVisibility() == View.GONE);
	}

	/** A changed password logs out after 3 s; then the new one logs in and the old one no longer does. */
	@Test
	public void changedPasswordLogsInAfterwards() {
		PersonInfoActivity person = personInfo();
		person.findViewById(R.id.personinfo_changepwd).performClick();
		ChangePwdActivity screen = next(person, ChangePwdActivity.class);
		change(screen, "123456", "abc12345", "abc12345");
		// The success toast appears at once, but the screen finishes only after the 3 s delay.
		// idleMainLooper advances the looper clock so that delayed task runs.
		assertEquals("密码修改成功,3秒后将自动退出,请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(main.isFinishing() && person.isFinishing() && screen.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		shadowOf(screen).clearNextStartedActivities();
		// login returns null because the login screen started nothing; the server's refusal
		// appears as the toast.
		assertNull(login("13800000001", "123456"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), login("13800000001", "abc12345").getComponent().getClassName());
	}

	/** Empty fields, mismatch, same as old and short passwords stop on the screen; a wrong old one the server refuses. */
	@Test
	public void changePasswordRules() {
		PersonInfoActivity person = personInfo();
		person.findViewById(R.id.personinfo_changepwd).performClick();
		ChangePwdActivity screen = next(person, ChangePwdActivity.class);
		// Each row holds old, new, confirm and the expected toast. A blank " " counts as an empty
		// new password, and "abc12" is refused for having only 5 characters. The last row is
		// checked by the server rather than on the screen.
		String[][] cases = { { "", "abc123", "abc123", "请输入旧密码" }, { "123456", " ", "abc123", "请输入新密码" },
				{ "123456", "abc123", "", "请再次输入新密码" }, { "123456", "abc123", "abc124", "两次输入的新密码不相符！" },
				{ "123456", "123456", "123456", "新密码不能和旧密码相同，请修改！" }, { "123456", "abc12", "abc12", "请输入6位以上的密码" },
				{ "654321", "abc123", "abc123", "旧密码不正确" } };
		for (String[] c : cases) {
			change(screen, c[0], c[1], c[2]);
			// The expected text doubles as the assertion message, so a failure names its case.
			assertEquals(c[3], c[3], ShadowToast.getTextOfLatestToast());
		}
		// No change succeeded, so no delayed log-out runs, and the original password still logs
		// in.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(screen.isFinishing());
		shadowOf(screen).clearNextStartedActivities();
		assertEquals(MainActivity.class.getName(), login("13800000001", "123456").getComponent().getClassName());
	}
}
