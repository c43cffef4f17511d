/*
 * Plain stand-in for Google Maps (no renderer, no Play services), written for this project.
 */
package com.google.android.gms.maps.model;

/**
 * A marker's position and title; the setters return this for chaining.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
