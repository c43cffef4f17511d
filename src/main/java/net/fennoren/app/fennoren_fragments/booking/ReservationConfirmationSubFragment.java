/*
 * Shows a summary of the chosen vehicle and interval and lets the user confirm the booking.
 * setTimesAndStack must be called before the view is created, because onCreateView reads car,
 * startDate and endDate directly. onCreateView fills the dates, photo, name, duration, cost and
 * amenities, and adds a map child fragment. The cost comes from car.estimate, or from a Metavera
 * estimate request when none is cached. The map is set up once a map object is available, with
 * attempts in onCreateView and in each onResume. Confirm sends the stack id, dates and memo text
 * to the parent fragment.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.fennoren.app.AppController;
import net.fennoren.app.R;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.Amenity;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Return;

public class ReservationConfirmationSubFragment extends Fragment{
    @Bind(R.id.tvConfirmationStartReservation)TextView tvConfirmationStartReservation;
    @Bind(R.id.tvConfirmationEndReservation)TextView tvConfirmationEndReservation;
    @Bind(R.id.ivCarPhoto)ImageView ivCarPhoto;
    @Bind(R.id.tvCarName)TextView tvCarName;
    @Bind(R.id.tvCarlocation)TextView tvCarlocation;
    @Bind(R.id.tvReservationDuration)TextView tvReservationDuration;
    @Bind(R.id.tvReservationCost)TextView tvReservationCost;
    @Bind(R.id.pbReservationCost)ProgressBar pbReservationCost;
    @Bind(R.id.tvVeichleAmenities)TextView tvVeichleAmenities;
    @Bind(R.id.tvNavigatorStart)TextView tvBookingConfirm;
    @Bind(R.id.etMemo)TextInputLayout etMemo;

    /**
     * Formats each end of the interval as day, month name and time, with a "|" between them.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL | HH:mm", Locale.ITALY);
    private SupportMapFragment mapView;
    /**
     * Stays null until setUpMapIfNeeded gets a map. Once it is non-null, setUpMap has already run.
     */
    private GoogleMap mMap;

    private RankedStack car;
    Date startDate;
    Date endDate;

    public ReservationConfirmationSubFragment(){
        // Required empty public constructor
    }

    /**
     * Stores references only. It must run before onCreateView, which reads all three values
     * without null checks.
     */
    public void setTimesAndStack(RankedStack car,Date startDate,Date endDate){
        this.car=car;
        this.startDate=startDate;
        this.endDate=endDate;
    }

    /**
     * Kept per instance. onCreateView detaches it from its old parent before it is reused.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_fennoren_booking_reservationconfirmation, container, false);
        } catch (InflateException e) {

        }

        ButterKnife.bind(this, view);

        // A new map fragment is added under R.id.mapFragment through the child fragment manager on
        // each view creation.
        mapView = SupportMapFragment.newInstance();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapFragment, mapView);
        fragmentTransaction.commit();
        // The commit runs later, so the map may not be available yet. In that case mMap stays
        // null, and onResume tries again.
        setUpMapIfNeeded();

        tvConfirmationStartReservation.setText(sdf.format(startDate));
        tvConfirmationEndReservation.setText(sdf.format(endDate));

        AppController.getPicasso()
                .load(car.entityStack.vehicleType.thumbnail.toString())
                .into(ivCarPhoto);

        tvCarName.setText(car.entityStack.vehicleType.desc);
        tvCarlocation.setText(car.entityStack.vehicle.plate + " - " + car.entityStack.lotDescription);


        // Milliseconds divided by 3,600,000 gives hours. For example, 5,400,000 ms gives 1.5,
        // shown as "1.5h".
        float hDuration = (endDate.getTime()-startDate.getTime())/3600000f;
        tvReservationDuration.setText(Float.toString(hDuration)+"h");



        // "-" or an empty estimate counts as not yet known, so the estimate is requested for this
        // stack and interval.
        if(car.estimate.equals("-") || car.estimate.equals("")){
            Metavera.getInstance().tripEstimate(car.stackId, startDate, endDate, new Return<String>() {
                @Override
                public void onReturn(String object) {
                    // The cleaned result is cached on car.estimate, so a later view creation for
                    // the same car takes the else branch and skips the request.
                    car.estimate=object.replace("\u00e2\u0082\u00ac","\u20ac");
                    tvReservationCost.setText(car.estimate);
                    pbReservationCost.setVisibility(View.GONE);
                }

                @Override
                public void onError(MetaveraError error) {
                    // On error, only the text changes, and the progress bar stays visible.
                    tvReservationCost.setText("ERRORE");
                }
            });
        }else{
            tvReservationCost.setText(car.estimate);
            pbReservationCost.setVisibility(View.GONE);
        }

        // Cleared first, then one bullet line is added per feature. An empty feature list leaves
        // the text empty.
        tvVeichleAmenities.setText("");
        for(Amenity am:car.entityStack.vehicle.features){
            tvVeichleAmenities.append("\u2022 "+am.desc+"\n");
        }

        tvBookingConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //send reservation selected to the parent fragment, via a callback

                BookingFragmentInterface comm = (BookingFragmentInterface)getParentFragment();
                // etMemo is a TextInputLayout, so the typed memo is read from its inner EditText.
                comm.makeReservation(car.stackId,startDate,endDate,etMemo.getEditText().getText().toString());
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where the map was not ready during onCreateView.
        setUpMapIfNeeded();
    }

    /**
     * Runs setUpMap at most once per non-null map. Later calls return early because mMap is set.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = mapView.getMap();

            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Makes the map a fixed preview by turning off gestures, zoom controls and the map toolbar. It
     * centres the camera at zoom 17 on the stack's coordinates and marks that point.
     */
    private void setUpMap() {
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(car.entityStack.latitude, car.entityStack.longitude), 17f));

        mMap.addMarker(new MarkerOptions().position(new LatLng(car.entityStack.latitude, car.entityStack.longitude)).title("la tua fennoren"));
    }
}
