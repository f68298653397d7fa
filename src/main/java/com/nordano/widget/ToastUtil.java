/*
 * Shows a long or short toast with the given text only when the show flag is true; otherwise both
 * methods do nothing.
 */
package com.nordano.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息, shown only when show is true
 */
public class ToastUtil {

	public static void showL(Context context, String msg, boolean show) {
		if (show) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void showS(Context context, String msg, boolean show) {
		if (show) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
