/*
 * Stand-in for the Baidu map search SDK's GeoCoder, which no registry here serves: only what this app
 * calls. A reverse geocode hands on to the platform: on a worker thread it asks android.location.Geocoder
 * (with the context given to SDKInitializer.initialize) for up to 10 addresses at the point, and posts
 * them to the listener on the main thread as PoiInfo, error NO_ERROR, or RESULT_NOT_FOUND when there
 * are none. After destroy() no answer is posted.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		new Thread() {
			@Override
			public void run() {
				final List<PoiInfo> poiList = new ArrayList<PoiInfo>();
				try {
					List<Address> addresses = new Geocoder(SDKInitializer.getContext()).getFromLocation(point.latitude,
							point.longitude, 10);
					if (addresses != null) {
						for (Address address : addresses) {
							PoiInfo poi = new PoiInfo();
							// Entries are the platform's addresses at the point, unlike Baidu,
							// which lists nearby points of interest under their own names.
							poi.name = address.getFeatureName();
							poi.address = address.getAddressLine(0);
							poi.location = address.hasLatitude() && address.hasLongitude()
									? new LatLng(address.getLatitude(), address.getLongitude()) : point;
							poiList.add(poi);
						}
					}
				} catch (IOException e) {
					// no geocoder service: answered as not found
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(poiList));
					}
				});
			}
		}.start();
	}
}
