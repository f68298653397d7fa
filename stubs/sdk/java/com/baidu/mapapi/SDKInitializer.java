/*
 * Stand-in for the Baidu map SDK's SDKInitializer, which no registry here serves: only what this app
 * calls. It keeps the application context, which the stand-in GeoCoder hands to android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** For the stand-in GeoCoder: the context given to initialize. */
	public static Context getContext() {
		return context;
	}
}
