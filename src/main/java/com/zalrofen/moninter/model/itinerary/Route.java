/*
 * Filled by the JSON parser from one entry of the routes array; the bounds, the legs and the
 * polyline are nested objects parsed the same way, and each stays null when its key is missing.
 */
package com.zalrofen.moninter.model.itinerary;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * One route of a Google Directions answer: the area it covers, its legs and its encoded line.
 */
public class Route {

	@Key("bounds")
	private Bounds bounds;
	@Key("legs")
	private List<Leg> legs;
	@Key("overview_polyline")
	private OverviewPolyline overviewPolyline;

	public Route() {
		// constructeur vide
	}

	public Bounds getBounds() {
		return bounds;
	}

	public List<Leg> getLegs() {
		return legs;
	}

	public OverviewPolyline getOverviewPolyline() {
		return overviewPolyline;
	}

	/**
	 * The whole route as an encoded polyline.
	 */
	public static class OverviewPolyline {

		/**
		 * Encoded in the Google polyline format, so it must be decoded before it can be drawn as
		 * points.
		 */
		@Key("points")
		private String points;

		public OverviewPolyline() {
			// constructeur vide
		}

		public String getPoints() {
			return points;
		}
	}
}
