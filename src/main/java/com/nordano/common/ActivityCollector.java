/*
 * Keeps a static list of live screens so all of them can be closed at once; BaseActivity adds each
 * screen in onCreate and removes it in onDestroy.
 */
package com.nordano.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的界面
 */
public class ActivityCollector {
	/**
	 * Shared by the whole process; a screen stays listed until removeActivity is called for it.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public static void finishAll() {
		// A copy, since each screen takes itself out of the list when it is destroyed.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Screens already finishing are skipped, so finish is not called twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
