/*
 * Stand-in for the Baidu map search SDK's OnGetGeoCoderResultListener, which no registry here serves:
 * the two answers this app implements. The stand-in GeoCoder calls onGetReverseGeoCodeResult on the
 * main thread.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
