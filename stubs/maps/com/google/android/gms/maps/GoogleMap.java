/*
 * Plain stand-in for Google Maps (no renderer, no Play services), written for this project.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the camera position and the markers added, and writes them as text into the fragment's
 * view: one line per marker with its title and coordinates.
 */
public final class GoogleMap {

    private final TextView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private LatLng mCameraTarget;
    private float mCameraZoom;

    GoogleMap(TextView view) {
        mView = view;
        refresh();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Moves the camera at once; there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mCameraZoom = update.zoom;
        refresh();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        refresh();
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        mMarkers.clear();
        refresh();
    }

    /**
     * The markers added so far, in order.
     */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * The centre of the last camera move, or null before any.
     */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }

    private void refresh() {
        StringBuilder text = new StringBuilder("Mappa");
        for (MarkerOptions marker : mMarkers) {
            text.append('\n').append(marker.getTitle());
            LatLng position = marker.getPosition();
            if (position != null)
                text.append(" (").append(position.latitude).append(", ").append(position.longitude).append(')');
        }
        mView.setText(text.toString());
    }
}
