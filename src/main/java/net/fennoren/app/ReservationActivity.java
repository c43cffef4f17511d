/*
 * Shows one reservation, chosen by the reservationId and reservationType intent extras, with its
 * times, vehicle, cost, amenities and a map pin, and lets a future reservation be rescheduled or
 * cancelled. onCreate loads the future (type 0) or past (type 1) list from MetaCache.
 * searchReservation keeps the entry whose id matches, and populateFromReservation copies it into
 * the bound views; the map is set up from the same entry. Editing swaps the edit/delete row for an
 * undo/confirm row and fetches a fresh estimate, and the new times are sent only on confirm. Undo
 * and a failed edit redraw from mReservation, which no edit step ever reassigns.
 */
package net.fennoren.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.fennoren.app.dialogs.EditBookingDatesDialog;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.Amenity;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Return;

public class ReservationActivity extends AppCompatActivity {
    /**
     * One progress dialog is shared by the edit and delete flows. Each flow sets its own message
     * before showing it and dismisses it in both callbacks.
     */
    private ProgressDialog pDialog;

    /**
     * This is the id to find in the loaded list; it reads as 0 when the extra is missing.
     */
    int mReservationId;
    /**
     * 0 selects future reservations and 1 selects past ones. Any other value loads nothing, so
     * mReservation stays null and the activity closes.
     */
    int mReservationType;

    /**
     * Stays null until searchReservation finds a match. The edit flow changes only the views, so
     * this keeps the stored times that undo and error paths restore.
     */
    EntityReservation mReservation;

    @Bind(R.id.tvReservationStartReservation) TextView tvReservationStartReservation;
    @Bind(R.id.tvReservationEndReservation) TextView tvReservationEndReservation;

    @Bind(R.id.ivCarPhoto) ImageView ivCarPhoto;
    @Bind(R.id.tvCarName) TextView tvCarName;
    @Bind(R.id.tvCarlocation) TextView tvCarlocation;

    @Bind(R.id.tvReservationDuration) TextView tvReservationDuration;
    @Bind(R.id.tvReservationCost) TextView tvReservationCost;
    @Bind(R.id.tvReservationMemo) TextView tvReservationMemo;
    @Bind(R.id.tvVeichleAmenities) TextView tvVeichleAmenities;

    @Bind(R.id.rlFutureReservationOperations) RelativeLayout rlFutureReservationOperations;
    @Bind(R.id.rlReservationConfirmation) RelativeLayout rlReservationConfirmation;

    @Bind(R.id.pbUpdatingReservationCost) ProgressBar pbUpdatingReservationCost;

    @Bind(R.id.tvEditReservation) TextView tvEditReservation;
    @Bind(R.id.tvDeleteReservation) TextView tvDeleteReservation;

    @Bind(R.id.tvUndoEdit) TextView tvUndoEdit;
    @Bind(R.id.tvConfirmEdit) TextView tvConfirmEdit;

    /**
     * Uses Italian standalone month names with a literal bar, so 5 March at 14:30 shows as "05
     * marzo | 14:30".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL | HH:mm", Locale.ITALY);

    /**
     * mMap stays null until getMap on mapView returns a map; setUpMapIfNeeded tries again on every
     * onStart.
     */
    private GoogleMap mMap;
    private SupportMapFragment mapView;

    /**
     * Fills every detail view from mReservation, so it needs a non-null reservation. It also
     * restores the original values after undo or a failed edit. Duration is in hours as a float:
     * 10:00 to 12:30 is 9,000,000 ms / 3,600,000 = 2.5, shown as "2.5h".
     */
    private void populateFromReservation()
    {
        tvReservationStartReservation.setText(sdf.format(mReservation.startTime));
        tvReservationEndReservation.setText(sdf.format(mReservation.endTime));

        // Picasso fetches the thumbnail in the background and sets it on ivCarPhoto when it
        // arrives.
        AppController.getPicasso().load(mReservation.entityStack.vehicleType.thumbnail.toString()).into(ivCarPhoto);
        tvCarName.setText(mReservation.entityStack.vehicleType.desc);
        tvCarlocation.setText(mReservation.entityStack.vehicle.plate + " - " + mReservation.entityStack.lotDescription);

        float hDuration = ((float)(mReservation.endTime.getTime() - mReservation.startTime.getTime()))/(1000*60*60);
        tvReservationDuration.setText(Float.toString(hDuration) + "h");
        tvReservationCost.setText(mReservation.estimate);
        tvReservationMemo.setText(mReservation.memo);
        // Cleared first because this method runs again on undo; without it, appending would list
        // every amenity twice. A vehicle with no features leaves the text empty.
        tvVeichleAmenities.setText("");
        for(Amenity am : mReservation.entityStack.vehicle.features)
        {
            tvVeichleAmenities.append("\u2022 " + am.desc + "\n");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras read as 0, which means id 0 and the future list.
        mReservationId = getIntent().getIntExtra("reservationId", 0);
        mReservationType = getIntent().getIntExtra("reservationType", 0);

        // The list callback has to run before the null check further down for mReservation to be
        // set there. If it has not run by then, the check takes the not-found branch.
        loadAndSearchReservation();

        // A new map fragment is added on every creation. onSaveInstanceState removes it, so a
        // recreated activity does not also get a restored one.
        mapView = SupportMapFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.mapFragment, mapView);
        fragmentTransaction.commit();

        // setUpMap reads mReservation's coordinates, so this call depends on the reservation
        // having been found already.
        setUpMapIfNeeded();

        setContentView(R.layout.activity_reservation);
        // Binding must follow setContentView, because every bound field is looked up as required
        // in this layout.
        ButterKnife.bind(this);
        pDialog = new ProgressDialog(this);

        // Only future reservations show the edit/delete row; past ones keep the layout's own
        // visibility.
        if(mReservationType == 0)
            rlFutureReservationOperations.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.navigation_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReservationActivity.this.finish();
            }
        });
        setTitle(getResources().getString(R.string.your_reservation));

        // Not found, which includes a list error or an unknown type, shows a toast and closes the
        // screen.
        if(mReservation != null)
        {
            populateFromReservation();
        }
        else
        {
            Toast.makeText(this, "Prenotazione non trovata", Toast.LENGTH_SHORT).show();
            finish();
        }

        tvEditReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FragmentManager fm = getSupportFragmentManager();
                // The dialog reports the chosen dates through onEnd, so everything below runs only
                // after the user picks them. The server copy changes only when confirm succeeds.
                final EditBookingDatesDialog dialog = new EditBookingDatesDialog() {
                    @Override
                    public void onEnd(final Date start, final Date end) {
                        // Blanks the cost and shows a spinner while the estimate for the new range
                        // loads. The edit/delete row gives way to undo/confirm.
                        tvReservationCost.setText(" ");
                        pbUpdatingReservationCost.setVisibility(View.VISIBLE);
                        rlFutureReservationOperations.setVisibility(View.GONE);
                        rlReservationConfirmation.setVisibility(View.VISIBLE);
                        tvReservationStartReservation.setText(sdf.format(start));
                        tvReservationEndReservation.setText(sdf.format(end));

                        float hDuration = ((float)(end.getTime() - start.getTime()))/(1000*60*60);
                        tvReservationDuration.setText(Float.toString(hDuration) + "h");

                        // The estimate is asked for by vehicle stack and the new range, not by
                        // reservation id.
                        MetaCache.getInstance().tripEstimate(mReservation.entityStack.stackID, start, end, new Return<String>() {
                            @Override
                            public void onReturn(String object) {
                                // An estimate that comes after undo belongs to discarded dates.
                                if (rlReservationConfirmation.getVisibility() != View.VISIBLE)
                                    return;
                                // Replaces a fixed three-character sequence in the returned text
                                // with the euro sign before display.
                                tvReservationCost.setText(object.replace("\u00e2\u0082\u00ac", "\u20ac"));
                                pbUpdatingReservationCost.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(MetaveraError error) {
                                // Same guard as the success path. A failed estimate shows "--" in
                                // place of the cost.
                                if (rlReservationConfirmation.getVisibility() != View.VISIBLE)
                                    return;
                                tvReservationCost.setText("--");
                                pbUpdatingReservationCost.setVisibility(View.GONE);
                            }
                        });

                        // Both listeners are set anew on each onEnd, so undo and confirm always
                        // act on the latest picked dates. Undo only redraws from mReservation,
                        // because nothing has been sent yet.
                        tvUndoEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rlFutureReservationOperations.setVisibility(View.VISIBLE);
                                rlReservationConfirmation.setVisibility(View.GONE);
                                populateFromReservation();
                            }
                        });

                        tvConfirmEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The dialog is made non-cancelable so the user cannot act again
                                // while the change is pending.
                                pDialog.setMessage("Modifico...");
                                pDialog.setIndeterminateDrawable(ReservationActivity.this.getResources().getDrawable(R.drawable.fennoren_spinner));
                                pDialog.setCancelable(false);
                                pDialog.show();

                                // The change goes straight to Metavera, not through MetaCache.
                                // That is why the cached future list is flushed on success, so the
                                // next list load fetches the new times.
                                Metavera.getInstance().editReservationTimes(mReservationId, start, end, new Return<Boolean>() {
                                    @Override
                                    public void onReturn(Boolean object) {
                                        if(pDialog.isShowing()) pDialog.dismiss();
                                        MetaCache.getInstance().flush("futureReservations");
                                        rlFutureReservationOperations.setVisibility(View.VISIBLE);
                                        rlReservationConfirmation.setVisibility(View.GONE);

                                        // OK closes the screen without redrawing it, since
                                        // mReservation still holds the old times.
                                        AlertDialog.Builder alert = new AlertDialog.Builder(ReservationActivity.this);
                                        alert.setMessage("La prenotazione è stata modificata correttamente");
                                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ReservationActivity.this.finish();
                                            }
                                        });
                                        alert.show();
                                    }

                                    @Override
                                    public void onError(MetaveraError error) {
                                        if(pDialog.isShowing()) pDialog.dismiss();

                                        AlertDialog.Builder alert = new AlertDialog.Builder(ReservationActivity.this);
                                        alert.setTitle("Errore");
                                        alert.setMessage("La prenotazione non è stata modificata: " + error.message);
                                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Returns the screen to the stored reservation and
                                                // drops the picked dates shown.
                                                rlFutureReservationOperations.setVisibility(View.VISIBLE);
                                                rlReservationConfirmation.setVisibility(View.GONE);
                                                populateFromReservation();
                                            }
                                        });
                                        alert.show();
                                    }
                                });
                            }
                        });
                    }
                };

                Bundle args = new Bundle();
                // The dialog gets the stack id as text and the current times as its starting
                // range.
                args.putString("stackId", Integer.toString(mReservation.entityStack.stackID));
                args.putSerializable("startDate", mReservation.startTime);
                args.putSerializable("endDate", mReservation.endTime);
                dialog.setArguments(args);

                dialog.show(fm, null);
            }
        });

        tvDeleteReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ReservationActivity.this)
                        .setTitle("Elimina")
                        .setMessage("Vuoi davvero eliminare la prenotazione?")
                        .setPositiveButton("Si, eliminala", new DialogInterface.OnClickListener() {
                            // Only this positive button deletes; the negative button just closes
                            // the prompt.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                pDialog.setMessage("Elimino...");
                                pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
                                pDialog.setCancelable(false);
                                pDialog.show();
                                // On success the activity closes. On failure it stays open with
                                // the reservation still shown.
                                MetaCache.getInstance().cancelReservationWithId(mReservationId, new Return<Boolean>() {
                                    @Override
                                    public void onReturn(Boolean object) {
                                        if (pDialog.isShowing()) pDialog.dismiss();
                                        Toast.makeText(ReservationActivity.this, "Prenotazione eliminata", Toast.LENGTH_SHORT).show();
                                        ReservationActivity.this.finish();
                                    }

                                    @Override
                                    public void onError(MetaveraError error) {
                                        if (pDialog.isShowing()) pDialog.dismiss();
                                        Toast.makeText(ReservationActivity.this, "Errore", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
    }

    /**
     * Asks MetaCache for the list matching the type and hands it to searchReservation. Errors are
     * ignored, which leaves mReservation null.
     */
    private void loadAndSearchReservation() {
        switch (mReservationType) {
            case 0:
                MetaCache.getInstance().futureReservations(new Return<ArrayList<EntityReservation>>() {
                    @Override
                    public void onReturn(ArrayList<EntityReservation> object) {
                        searchReservation(object);
                    }

                    @Override
                    public void onError(MetaveraError error) {

                    }
                });
                break;
            case 1:
                MetaCache.getInstance().pastReservations(new Return<ArrayList<EntityReservation>>() {
                    @Override
                    public void onReturn(ArrayList<EntityReservation> object) {
                        searchReservation(object);
                    }

                    @Override
                    public void onError(MetaveraError error) {

                    }
                });
                break;
        }
    }

    /**
     * Scans in order and stops at the first entry with the wanted id. No match, or an empty list,
     * leaves mReservation as it was.
     */
    private void searchReservation(ArrayList<EntityReservation> reservations) {
        for(EntityReservation res : reservations)
        {
            if(res.reservationId == mReservationId)
            {
                mReservation = res;
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        //Manually clear all fragments
        if(mapView != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // onCreate always adds a fresh map fragment, so the current one is removed before
            // state is written. This keeps a recreated screen from holding two.
            fragmentTransaction.remove(mapView);
            fragmentTransaction.commit();
        }
        // The removal has to come before super saves the fragment state, or the fragment would be
        // saved anyway.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The map may have been null during onCreate, so each start tries again. When the map
        // already exists, this reruns setUpMap.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = mapView.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        } else {
            setUpMap();
        }
    }

    /**
     * Turns the map into a static preview: all gestures and controls off, the camera animated to
     * zoom level 17 on the stack's position, and one marker there.
     */
    private void setUpMap() {
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mReservation.entityStack.latitude, mReservation.entityStack.longitude), 17));

        // Runs again on every onStart, so the marker of an earlier run goes first.
        mMap.clear();
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(mReservation.entityStack.latitude, mReservation.entityStack.longitude))
                .title("la tua fennoren"));
    }
}
