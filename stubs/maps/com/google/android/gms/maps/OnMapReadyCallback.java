/*
 * Plain stand-in for Google Maps (no renderer, no Play services), written for this project.
 */
package com.google.android.gms.maps;

/**
 * Called by SupportMapFragment.getMapAsync once the fragment's view exists.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
