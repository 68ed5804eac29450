/*
 * Keeps, for one leg, only the text of its distance and duration; the numeric value that sits
 * beside each text in the answer has no field and is dropped.
 */
package com.zalrofen.moninter.model.itinerary;

import com.google.api.client.util.Key;

/**
 * One leg of a route, with its distance and duration as display texts (e.g. "12 km", "15 min").
 */
public class Leg {

	@Key("distance")
	private TextValue distance;
	@Key("duration")
	private TextValue duration;

	public Leg() {
		// constructeur vide
	}

	public TextValue getDistance() {
		return distance;
	}

	public TextValue getDuration() {
		return duration;
	}

	/**
	 * A value with its display text.
	 */
	public static class TextValue {

		@Key("text")
		private String text;

		public TextValue() {
			// constructeur vide
		}

		public String getText() {
			return text;
		}
	}
}
