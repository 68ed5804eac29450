/*
 * Reuses the geocoding Location parsing for a lat/lng pair and builds a new Maps LatLng from it on
 * every getLatLng call.
 */
package com.zalrofen.moninter.model.itinerary;

import com.google.android.gms.maps.model.LatLng;
import com.zalrofen.moninter.com.response.GoogleApiMapResponse;

/**
 * A corner of the bounds: the same "lat"/"lng" pair as a geocoding location.
 */
public class LatitudeLongitude extends GoogleApiMapResponse.Location {

	public LatitudeLongitude() {
		// constructeur vide
	}

	public LatLng getLatLng() {
		return new LatLng(getLat(), getLng());
	}
}
