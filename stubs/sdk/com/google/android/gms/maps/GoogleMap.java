/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), a map renderer that can't
 * be had here. It draws nothing: it records the markers, polylines, camera and location layer.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    boolean myLocationEnabled;
    LatLng cameraTarget;
    float cameraZoom;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Returns nothing here, whereas Google Maps returns the Marker that was added.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * Returns nothing here, whereas Google Maps returns the Polyline that was added.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once, exactly as in moveCamera, whereas Google Maps moves it over
        // time.
        update.applyTo(this);
    }
}
