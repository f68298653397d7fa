/*
 * Reports whether a network is active and connected; when there is no active network the manager
 * returns null, which counts as offline.
 */
package com.nordano.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWork {

	/**
	 * 是否连接了网络
	 */
	public static boolean isNetStatue(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
