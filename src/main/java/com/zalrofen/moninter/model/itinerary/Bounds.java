/*
 * JSON-mapped map area given by its northeast and southwest corners. The getters convert each
 * stored LatitudeLongitude to a Maps LatLng, so both corners must be parsed or set first, or the
 * getters throw NullPointerException.
 */
package com.zalrofen.moninter.model.itinerary;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;

public class Bounds {

	@Key("northeast")
	private LatitudeLongitude	northeast;
	@Key("southwest")
	private LatitudeLongitude	southwest;

	public Bounds() {
		// constructeur vide
	}

	public LatLng getNortheast() {
		return northeast.getLatLng();
	}

	public void setNortheast(LatitudeLongitude northeast) {
		this.northeast = northeast;
	}

	public LatLng getSouthwest() {
		return southwest.getLatLng();
	}

	public void setSouthwest(LatitudeLongitude southwest) {
		this.southwest = southwest;
	}

}
