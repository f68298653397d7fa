/*
 * Checks the login screen against the test backend: a successful login fills UserData and opens
 * home, and empty fields or a wrong password keep the user on the screen. Saved credentials fill
 * the form on the next start. An outdated installed version leads through the update dialog and
 * download to the installer intent. Each case builds a fresh LoginActivity and waits for its
 * loading overlay or dialogs through waitFor.
 */
package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordano.common.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LoginActivityTest extends AppTest {
	@Test
	public void loginFillsUserDataAndOpensHome() {
		Intent next = login("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// UserData holds static fields, which a successful login fills from the server's reply.
		assertEquals(1, UserData.userId);
		assertEquals("张伟", UserData.userName);
	}

	/**
	 * Like AppTest.login, but on a given screen, so several submissions can hit the same instance.
	 */
	private static LoginActivity submit(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.findViewById(R.id.login_loadingRelativeLayout).getVisibility() == View.GONE);
		return login;
	}

	/** An empty field asks for it without a request; a wrong password shows the server's message. */
	@Test
	public void emptyFieldsAndWrongPasswordStayOnLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000001", "111111");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// None of the three attempts started a screen, and the button accepts taps again after the
		// server's refusal.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.login_btn).isClickable());
	}

	private static String field(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	/** The next start fills the mobile always, the password only when "remember password" was on. */
	@Test
	public void rememberPasswordFillsTheFormNextTime() {
		// First login is made with "remember password" off. The next start still fills the mobile,
		// but not the password.
		submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", field(second, R.id.et_account));
		assertEquals("", field(second, R.id.et_password));

		((CheckBox) second.findViewById(R.id.checkBox1)).setChecked(true);
		submit(second, "13800000001", "123456");
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", field(third, R.id.et_account));
		assertEquals("123456", field(third, R.id.et_password));
		assertTrue(((CheckBox) third.findViewById(R.id.checkBox1)).isChecked());
	}

	/** An installed 0.9 against the server's 1.0: "现在更新" downloads the package and opens the installer. */
	@Test
	public void dueUpdateDownloadsAndOpensTheInstaller() throws Exception {
		// Mounted external storage lets the download be written. The installed versionName is
		// lowered before the screen is built, because the version check runs when it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The version check is a network request, so the dialog appears only after the looper runs
		// its reply.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否现在更新？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for a dialog other than the question, meaning the download dialog has replaced it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载更新", shadowOf(download).getTitle().toString());

		// The installer intent's data path is the downloaded file, whose contents must equal what
		// the backend serves for version 1.0.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in update package 1.0",
				new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
		// The progress text has reached 100% and the download dialog has been dismissed.
		assertEquals("100%", ((TextView) shadowOf(download).getView().findViewById(R.id.tv_record)).getText().toString());
		assertFalse(download.isShowing());
	}
}
