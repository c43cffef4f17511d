/*
 * Shows one gas station that arrives as a parcelable in the launching Intent: its name, address,
 * picture and a small fixed map with a marker. One text view opens a map URL for the station's
 * coordinates. The other starts ProvisionActivity with the same station. The map is filled later,
 * when getMapAsync reports it ready, and by then mGasStation has already been read at the start of
 * onCreate.
 */
package net.fennoren.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.fennoren.app.models.GasStation;

public class GasStationActivity extends AppCompatActivity {

    @Bind(R.id.tvGasStationName) TextView tvGasStationName;
    @Bind(R.id.tvGasStationLocation) TextView tvGasStationLocation;
    @Bind(R.id.ivGasStation) ImageView ivGasStation;
    @Bind(R.id.tvNavigateToGasStation) TextView tvNavigateToGasStation;
    @Bind(R.id.tvInsertFuel) TextView tvInsertFuel;

    private GoogleMap mMap;
    SupportMapFragment mapView;

    GasStation mGasStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // The Intent must carry extras holding a parcelable under "gasstation". Without extras,
        // getExtras returns null and this line throws.
        mGasStation = extras.getParcelable("gasstation");

        setContentView(R.layout.activity_gasstation);
        // Binding has to come after setContentView, because the views it looks up only exist once
        // the layout is inflated.
        ButterKnife.bind(this);

        mapView = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        // The callback runs later on the main thread. It stores the map first, so setUpMapIfNeeded
        // takes its non-null branch.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                setUpMapIfNeeded();
            }
        });

        // *** text and icon ***
        final Toolbar toolbar = (Toolbar) findViewById(R.id.navigation_toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be null, so the up arrow is enabled only when one exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitle(getResources().getString(R.string.gasstation));
        tvGasStationLocation.setText(mGasStation.address.safe_value);
        tvGasStationName.setText(mGasStation.title);
        // Picasso fetches the image asynchronously and puts it into the ImageView when it arrives.
        AppController.getPicasso().load(mGasStation.image).into(ivGasStation);

        tvNavigateToGasStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The coordinates go into the query as "lat,lon". For example, lat 45.5 and lon
                // 9.2 give q=loc:45.5,9.2.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?q=loc:" + Double.toString(mGasStation.coordinates.lat) + "," + Double.toString(mGasStation.coordinates.lon)));
                startActivity(intent);

            }
        });

        tvInsertFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(GasStationActivity.this, ProvisionActivity.class);
                Bundle bundle = new Bundle();
                // Passes the same station on under the same key that this activity reads.
                bundle.putParcelable("gasstation", mGasStation);
                mainIntent.putExtras(bundle);
                GasStationActivity.this.startActivity(mainIntent);
            }
        });

    }

    /**
     * Uses mMap when onMapReady has already set it. Otherwise it asks the fragment for the map
     * with getMap and sets the map up only if that call returns one.
     */
    private void setUpMapIfNeeded() {
// Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
// Try to obtain the map from the SupportMapFragment.
            mMap = mapView
                    .getMap();
// Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        } else {
            setUpMap();
        }
    }

    private void setUpMap() {

        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // This call turns off every gesture, scrolling included, so the map stays fixed on the
        // station.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        // Zoom 17 frames the station at street level.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(mGasStation.coordinates.lat, mGasStation.coordinates.lon), 17.0f));

        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(mGasStation.coordinates.lat, mGasStation.coordinates.lon))
                .title("Distributore"));
    }

}
