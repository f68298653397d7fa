/*
 * Base class for the app's tests. Before each test it starts the backend on a free port and points
 * the static Configs.url at it, and after each test it stops the backend. waitFor bridges the
 * network threads and Robolectric's paused main looper. login and next drive screens as a user
 * would, passing the started intents from one screen to the next.
 */
package com.nordano.fixcar;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.nordano.common.Configs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend replacement on a free port with Configs.url pointing at it, a
 * login through LoginActivity, and waiting on the main looper for the network threads' replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the server pick a free port; getPort reports the one it chose.
		server = BackendServer.start(0);
		// Set anew before every test, so a test that changes Configs.url affects only itself.
		Configs.url = "http://localhost:" + server.getPort() + "/";
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline, because the replies come from real background threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything the network threads posted to the main looper so far, then checks.
			// Between rounds, the 20 ms sleep gives those threads time to answer.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in through the launcher screen as the user does; returns the screen it opens. */
	protected static Intent login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.et_account)).setText(mobile);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.findViewById(R.id.login_loadingRelativeLayout).getVisibility() == android.view.View.GONE);
		// Peeks rather than takes the intent, so it stays queued; the result is null when the
		// login screen started nothing, such as after a refused password.
		return Shadows.shadowOf(login).peekNextStartedActivity();
	}

	/** Logs in as the seed's first user (13800000001). */
	protected static void loginUser1() {
		login("13800000001", "123456");
	}

	/** Starts the screen that an activity opened, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the recorded intent off the queue, so repeated calls move on to the next started
		// screen.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
