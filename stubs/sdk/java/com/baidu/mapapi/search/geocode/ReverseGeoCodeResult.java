/*
 * Stand-in for the Baidu map search SDK's ReverseGeoCodeResult, which no registry here serves: only
 * what this app reads. The stand-in GeoCoder fills it with the places android.location.Geocoder gives.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	private List<PoiInfo> poiList;

	ReverseGeoCodeResult(List<PoiInfo> poiList) {
		this.poiList = poiList;
		this.error = poiList.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
