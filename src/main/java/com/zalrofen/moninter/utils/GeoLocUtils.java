package com.zalrofen.moninter.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Geographic helpers.
 */
public class GeoLocUtils {

	/**
	 * Points of a Google encoded polyline (the Directions API "overview_polyline").
	 */
	public static List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0;
		int len = encoded.length();
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	/**
	 * Distance in metres between two points given in degrees.
	 */
	public static double distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return results[0];
	}
}
