/*
 * Stand-in for the Baidu location SDK's LocationClient, which no registry here serves: only what this
 * app calls. It hands on to the platform: once started it takes the newest last known fix of the
 * LocationManager's providers, looks up its city with android.location.Geocoder, and reports it as a
 * BDLocation to the listeners on the main thread; again every scan span (>= 1000 ms) until stop().
 * Nothing is reported while no provider has a fix. Coordinates are the platform's, as they come.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context context;
	private LocationManager locationManager;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started = false;
	private Thread worker;

	public LocationClient(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final int span = option.scanSpan;
		worker = new Thread() {
			@Override
			public void run() {
				while (started) {
					final BDLocation location = lastKnownLocation();
					if (location != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (started) {
									for (BDLocationListener listener : listeners) {
										listener.onReceiveLocation(location);
									}
								}
							}
						});
					}
					if (span < 1000) {
						return;
					}
					try {
						Thread.sleep(span);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	public void stop() {
		started = false;
		if (worker != null) {
			worker.interrupt();
		}
	}

	/** The newest last known fix of any provider, with its city; null when none has one. */
	private BDLocation lastKnownLocation() {
		Location fix = null;
		// Only cached fixes are read and none is requested, unlike Baidu, which actively locates;
		// with no cached fix nothing is ever reported.
		for (String provider : locationManager.getAllProviders()) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (fix == null || l.getTime() > fix.getTime())) {
				fix = l;
			}
		}
		if (fix == null) {
			return null;
		}
		String city = null;
		String cityCode = "";
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
				if (address.getPostalCode() != null) {
					cityCode = address.getPostalCode();
				}
			}
		} catch (IOException e) {
			// no geocoder service: the fix goes out without a city
		}
		// Coordinates are not converted to the option's coorType, unlike Baidu, which returns them
		// in the requested coordinate system.
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), city, cityCode);
	}
}
