// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and
// Google's map service on a device. It keeps the camera and the markers and shows them as text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
