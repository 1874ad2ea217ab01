// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and
// Google's map service on a device. It keeps the camera and the markers and shows them as text.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
