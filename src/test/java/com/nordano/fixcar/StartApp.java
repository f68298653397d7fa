/*
 * Starts a backend on a free port (0), points Configs.url at it, then builds whatever activity the
 * manifest marks as launcher. It prints every visible text view of that window as a field, button
 * or text line.
 */
package com.nordano.fixcar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordano.common.Configs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Starts the app the way a user does: the backend replacement on this machine, then the manifest's
 * launcher activity under Robolectric, and prints what its screen shows. Not part of the normal test
 * run (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		// Set before the activity is built, so requests made while the first screen starts go to
		// this server.
		Configs.url = "http://localhost:" + server.getPort() + "/";
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.nordano.fixcar");
		// Loading the class named by the launch intent runs whichever activity the manifest marks
		// as launcher, without naming it here.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		// The sleep gives the first requests time to answer, and idleMainLooper then runs what
		// they posted to the screen.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		System.out.println("== " + screen.getClass().getSimpleName() + " (backend at " + Configs.url + ")");
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Walks the tree depth first, and a view that is not VISIBLE is skipped with all its children.
	 * EditText is tested before clickability, so a clickable field still prints as a field.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String kind = v instanceof EditText ? "field" : v.isClickable() ? "button" : "text";
			System.out.println(kind + ": " + t.getText() + (t.getHint() != null ? " (hint: " + t.getHint() + ")" : ""));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
