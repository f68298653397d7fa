/*
 * Stand-in for the Baidu location SDK's BDLocation, which no registry here serves: only what this app
 * calls. LocationClient fills it from a platform android.location.Location, the city and postal code
 * from android.location.Geocoder.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String cityCode;

	BDLocation(double latitude, double longitude, String city, String cityCode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Locality of the fix, or its admin area when it has none; null when the Geocoder knows nothing. */
	public String getCity() {
		return city;
	}

	/** Postal code of the fix, or "". */
	public String getCityCode() {
		// This stub gives the postal code, unlike Baidu, whose city code is its own city
		// identifier.
		return cityCode;
	}
}
