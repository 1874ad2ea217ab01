// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and
// Google's map service on a device. It keeps the camera and the markers and shows them as text.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public int getIconResId() {
        return options.icon == null ? 0 : options.icon.resId;
    }

    public void showInfoWindow() {
        map.show(this);
    }
}
