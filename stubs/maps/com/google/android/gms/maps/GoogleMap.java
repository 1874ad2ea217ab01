// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and
// Google's map service on a device. It keeps the camera and the markers and shows them as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final TextView panel;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target;
    private float zoom;

    GoogleMap(TextView panel) {
        this.panel = panel;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        show(null);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        panel.setOnClickListener(v -> listener.onMapClick(target));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        show(null);
        return marker;
    }

    /** Writes the camera and the markers into the panel; the marker whose info window is open comes first, with its icon. */
    public void show(Marker open) {
        StringBuilder sb = new StringBuilder();
        if (open != null) {
            sb.append(open.getTitle()).append(" [").append(open.getSnippet()).append("]\n");
            panel.setCompoundDrawablesWithIntrinsicBounds(open.getIconResId(), 0, 0, 0);
        }
        for (Marker m : markers) sb.append("marker ").append(m.getPosition()).append('\n');
        sb.append("camera ").append(target).append(" zoom ").append(zoom);
        panel.setText(sb);
    }
}
