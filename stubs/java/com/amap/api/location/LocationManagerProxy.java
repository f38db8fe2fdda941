// Stand-in for the AMap location SDK's old entry point (com.amap.api.location.LocationManagerProxy), built on the
// device's own LocationManager: "lbs" (AMap's network positioning) uses Android's network provider, falling back
// to GPS, then passive; a minTime below 0 asks for one fix. Each fix is looked up with Android's Geocoder (where
// present, off the main thread) and handed to the listener on the main thread as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

	public static final String LBS = "lbs";
	private static final String TAG = "LocationManagerProxy";
	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public synchronized void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (locationManager == null || listener == null) {
			return;
		}
		removeUpdates(listener);
		String androidProvider = toAndroidProvider(provider);
		if (androidProvider == null) {
			Log.w(TAG, "no location provider available");
			return;
		}
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
				deliver(listener, location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		requests.put(listener, relay);
		try {
			if (minTime < 0) {
				locationManager.requestSingleUpdate(androidProvider, relay, Looper.getMainLooper());
			} else {
				locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, relay, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			requests.remove(listener);
			Log.w(TAG, "location permission not granted", e);
		} catch (IllegalArgumentException e) {
			requests.remove(listener);
			Log.w(TAG, "location provider " + androidProvider + " unavailable", e);
		}
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = requests.remove(listener);
		if (relay != null && locationManager != null) {
			locationManager.removeUpdates(relay);
		}
	}

	public synchronized void destroy() {
		if (locationManager != null) {
			for (LocationListener relay : requests.values()) {
				locationManager.removeUpdates(relay);
			}
		}
		requests.clear();
	}

	private String toAndroidProvider(String provider) {
		if (!LBS.equals(provider)) {
			return provider;
		}
		String[] candidates = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};
		List<String> all = locationManager.getAllProviders();
		for (String candidate : candidates) {
			if (all.contains(candidate) && locationManager.isProviderEnabled(candidate)) {
				return candidate;
			}
		}
		for (String candidate : candidates) {
			if (all.contains(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	/** Geocodes the fix on a worker thread and hands the AMapLocation to the listener on the main thread. */
	private void deliver(final AMapLocationListener listener, final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AMapLocation aMapLocation = new AMapLocation(location);
				if (Geocoder.isPresent()) {
					try {
						List<Address> addresses = new Geocoder(context, Locale.CHINA)
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && !addresses.isEmpty()) {
							aMapLocation.setAddress(addresses.get(0));
						}
					} catch (Exception e) {
						Log.w(TAG, "geocoder failed", e);
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean active;
						synchronized (LocationManagerProxy.this) {
							active = requests.containsKey(listener);
						}
						// A single request stays registered until the listener removes it, as LocationUtil does.
						if (active) {
							listener.onLocationChanged(aMapLocation);
						}
					}
				});
			}
		}, "amap-geocode").start();
	}
}
