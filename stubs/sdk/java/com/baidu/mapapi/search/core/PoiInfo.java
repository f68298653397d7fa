/*
 * Stand-in for the Baidu map search SDK's PoiInfo, which no registry here serves: only the fields this
 * app reads. The stand-in GeoCoder fills them from a platform android.location.Address.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
