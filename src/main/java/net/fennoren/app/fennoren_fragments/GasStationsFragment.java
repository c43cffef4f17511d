/*
 * Shows a list of gas stations fetched from the backend, with a progress spinner while loading and
 * a retry button after a failure or an empty answer. onCreateView binds the views and wires retry
 * to loadGasStations. onStart calls loadGasStations every time the fragment starts, so the list is
 * fetched again on each return to the screen. loadGasStations queues a Volley GET whose listeners
 * parse the JSON into GasStation objects and then either fill the RecyclerView or show retry.
 */
package net.fennoren.app.fennoren_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import net.fennoren.app.AppController;
import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;
import net.fennoren.app.ServicesConfigs;
import net.fennoren.app.Utils;
import net.fennoren.app.adapters.GasStationAdapter;
import net.fennoren.app.models.GasStation;

public class GasStationsFragment extends Fragment {

    @Bind(R.id.rvGasStation) RecyclerView rvGasStation;
    @Bind(R.id.pbGasStation) ProgressBar pbGasStation;
    @Bind(R.id.btRetry) Button btRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fennoren_gasstation, container, false);
        // Must run before the listener below is set, since it fills btRetry and the other bound
        // fields.
        ButterKnife.bind(this, view);
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGasStations();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((FennorenActivity)getActivity()).setTitleByRes(R.id.navigation_fuel);
        loadGasStations();
    }

    private void loadGasStations() {
        // The spinner shows and retry is hidden on every load, and the error listener shows retry
        // again if the request fails.
        pbGasStation.setVisibility(View.VISIBLE);
        btRetry.setVisibility(View.GONE);

        // The endpoint comes from a service key rather than a fixed URL.
        String gasStationURL = ServicesConfigs.getBackendAPIForService("fennoren_gas_stations");

        StringRequest gasStationRequest = new StringRequest(Request.Method.GET, gasStationURL, new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {

                // Each string is HTML-unescaped after parsing, so the fields hold plain characters
                // instead of entities.
                Gson gson = Utils.htmlUnescapingGson();
                GasStation[] gasStationResponse = gson.fromJson(response, GasStation[].class);

                // An empty array swaps the spinner for retry, as a failure does.
                if(gasStationResponse.length > 0) {

                    // Copies the array into a mutable ArrayList, since Arrays.asList alone gives a
                    // fixed-size view of the array.
                    ArrayList<GasStation> gasStationsAL = new ArrayList<GasStation>(Arrays.asList(gasStationResponse));

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    // A new adapter and layout manager are built on every successful load,
                    // replacing the list from any earlier one.
                    GasStationAdapter gasStationAdapter = new GasStationAdapter(gasStationsAL, AppController.getPicasso(), getActivity());
                    rvGasStation.setItemAnimator(new DefaultItemAnimator());
                    rvGasStation.setLayoutManager(mLayoutManager);
                    rvGasStation.setAdapter(gasStationAdapter);
                    // Tells the RecyclerView that adapter changes do not alter its own dimensions,
                    // so it can skip some layout passes.
                    rvGasStation.setHasFixedSize(true);
                    rvGasStation.setClipChildren(true);
                    // Only this branch makes the list visible.
                    rvGasStation.setVisibility(View.VISIBLE);
                    pbGasStation.setVisibility(View.GONE);
                } else {
                    btRetry.setVisibility(View.VISIBLE);
                    pbGasStation.setVisibility(View.GONE);
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btRetry.setVisibility(View.VISIBLE);
                pbGasStation.setVisibility(View.GONE);
            }
        });
        // The listeners above run only after the queued request completes, and Volley delivers
        // them on the main thread, where they may touch the views; this method itself returns
        // right away.
        AppController.addToRequestQueue(gasStationRequest);
    }

}
