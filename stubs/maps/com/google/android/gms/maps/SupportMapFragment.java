/*
 * Plain stand-in for Google Maps (no renderer, no Play services), written for this project.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A support Fragment whose view is a plain TextView on a light background; its GoogleMap writes
 * the markers there. The map exists only while the view does: getMap() returns null before, and
 * getMapAsync waits for it.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        mMap = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(mPendingCallbacks);
        mPendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks)
            callback.onMapReady(mMap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /**
     * The map, or null while the fragment has no view.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Calls back at once when the view exists, otherwise as soon as it is created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null)
            callback.onMapReady(mMap);
        else
            mPendingCallbacks.add(callback);
    }
}
