/*
 * Static helpers for the installed version name and the current local time as text.
 */
package com.nordano.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统信息
 */
public class GetSystem {

	/**
	 * 获取版本名称
	 */
	public static String GetVersion(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package gives an empty string, so callers show nothing rather than
			// failing.
			return "";
		}
	}

	/**
	 * 获取当前时间
	 */
	public static String GetNowTime() {
		// A new formatter per call, because SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
}
