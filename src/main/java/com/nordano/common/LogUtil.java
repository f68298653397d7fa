/*
 * Thin wrappers that pass a tag and message straight to Android's error and debug logs.
 */
package com.nordano.common;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
