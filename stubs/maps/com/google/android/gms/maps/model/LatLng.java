// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and
// Google's map service on a device. It keeps the camera and the markers and shows them as text.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
