package com.zalrofen.moninter.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Access to the system location service. Calls refused for lack of the location permission are
 * skipped.
 */
public class LocationUtils {

	/**
	 * Best enabled provider, or null when none is enabled.
	 */
	public static String getBestProvider(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.getBestProvider(new Criteria(), true);
	}

	/**
	 * Most recent last known location among the enabled providers, or null.
	 */
	public static Location getBestLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location bestLocation = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
					bestLocation = location;
				}
			} catch (SecurityException e) {
				Logger.d("no location permission for " + provider);
			}
		}
		return bestLocation;
	}

	/**
	 * Sends the updates of the best enabled provider to the listener. The caller removes the
	 * listener from the LocationManager when done.
	 */
	public static void enableLocationUpdates(Context context, LocationListener listener) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = getBestProvider(context);
		if (provider != null) {
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, listener);
			} catch (SecurityException e) {
				Logger.d("no location permission for " + provider);
			}
		}
	}
}
