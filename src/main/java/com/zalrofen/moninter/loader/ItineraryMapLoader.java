/*
 * Fetches an itinerary between two coordinate pairs on a background thread through
 * HttpService.getItinerary and caches it in the loader. The four setters must be called before
 * loading starts, because loadInBackground reads the fields at that moment, and any coordinate
 * never set is 0.0. onStartLoading returns the cached result at once and reloads only if the
 * content changed or nothing is cached.
 */
package com.zalrofen.moninter.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.model.itinerary.Itinerary;

import java.io.IOException;

/**
 * Loads the Google itinerary from the origin to the destination. The result is null when the
 * request fails.
 */
public class ItineraryMapLoader extends AsyncTaskLoader<Itinerary> {

	private Itinerary itinerary;
	private double originLatitude;
	private double originLongitude;
	private double destinationLatitude;
	private double destinationLongitude;

	public ItineraryMapLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(Itinerary itinerary) {
		// Results that arrive after a reset are dropped instead of being delivered.
		if (!isReset()) {
			super.deliverResult(itinerary);
		}
	}

	@Override
	protected void onStartLoading() {
		if (itinerary != null) {
			// On delivre le précédent résultat
			deliverResult(itinerary);
		}

		if (takeContentChanged() || itinerary == null) {
			forceLoad();
		}
	}

	@Override
	public Itinerary loadInBackground() {
		try {
			// If any of the three exceptions is caught, the field keeps its earlier value. The
			// previous itinerary is then returned, or null if none was ever loaded.
			itinerary = HttpService.getItinerary(originLatitude, originLongitude, destinationLatitude, destinationLongitude);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return itinerary;
	}

	@Override
	protected void onStopLoading() {
		// On annule le chargement courant
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();
	}

	public void setOriginLatitude(double originLatitude) {
		this.originLatitude = originLatitude;
	}

	public void setOriginLongitude(double originLongitude) {
		this.originLongitude = originLongitude;
	}

	public void setDestinationLatitude(double destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public void setDestinationLongitude(double destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}
}
