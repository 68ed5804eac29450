/*
 * Root object the JSON parser fills from a Directions answer; it has no setters, so its fields are
 * only ever set through their @Key names.
 */
package com.zalrofen.moninter.model.itinerary;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Google Directions answer: its status ("OK" when a route was found) and the routes.
 */
public class Itinerary {

	@Key("status")
	private String status;
	@Key("routes")
	private List<Route> routes;

	public Itinerary() {
		// constructeur vide
	}

	public String getStatus() {
		return status;
	}

	public List<Route> getRoutes() {
		return routes;
	}
}
