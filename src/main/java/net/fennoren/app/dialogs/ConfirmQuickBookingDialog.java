/*
 * Shows a full-screen confirmation for a quick booking and performs the booking when the user
 * confirms. A caller first passes the stack id, the start and end times, the car and a memo
 * through setData. onCreateView then fills the layout from those values, adds a map fragment
 * centred on the car and asks the Metavera service for a cost estimate in the background. Tapping
 * the confirm view shows a blocking progress dialog and sends the reservation through MetaCache.
 * Either outcome goes through closeDialog, which reports success or failure to the subclass's
 * onEnd before dismissing.
 */
package net.fennoren.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.util.Date;
import java.util.Locale;

import net.fennoren.app.AppController;
import net.fennoren.app.MetaCache;
import net.fennoren.app.R;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.Amenity;
import net.fennoren.app.metavera.Responses.EntityStack;
import net.fennoren.app.metavera.Return;

public abstract class ConfirmQuickBookingDialog extends DialogFragment {

    @Bind(R.id.tvConfirmationStartReservation)
    TextView tvConfirmationStartReservation;

    @Bind(R.id.tvConfirmationEndReservation)
    TextView tvConfirmationEndReservation;

    @Bind(R.id.ivCarPhoto)
    ImageView ivCarPhoto;

    @Bind(R.id.tvCarName)
    TextView tvCarName;

    @Bind(R.id.tvCarlocation)
    TextView tvCarlocation;

    @Bind(R.id.tvReservationDuration)
    TextView tvReservationDuration;

    @Bind(R.id.tvReservationCost)
    TextView tvReservationCost;

    @Bind(R.id.pbReservationCost)
    ProgressBar pbReservationCost;

    @Bind(R.id.tvVeichleAmenities)
    TextView tvVeichleAmenities;

    @Bind(R.id.tvNavigatorStart)
    TextView tvBookingConfirm;

    @Bind(R.id.etMemo)
    TextInputLayout etMemo;

    private Context mCtx;

    private GoogleMap mMap;
    private SupportMapFragment mapView;
    private ProgressDialog pDialog;

    /**
     * Italian-locale pattern giving the day, the full month name and then 24-hour time; it is used
     * for both ends of the reservation.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL | HH:mm", Locale.ITALY);

    /**
     * These are set only by setData and read by onCreateView, so setData has to run before the
     * dialog's view is created.
     */
    Date startDate, endDate;
    int stackId;
    EntityStack car;
    String memo;

    /**
     * The last view this dialog inflated, reused by a later onCreateView when inflation throws.
     */
    private View view;

    public ConfirmQuickBookingDialog() {
    }

    /**
     * Receives true after a successful reservation and false after an error, in both cases just
     * before the dialog is dismissed.
     */
    public abstract void onEnd(boolean flag);

    @Override
    public void onAttach(Activity activity) {
        mCtx = activity;
        // Built here because it needs the activity as its context; the confirm click handler
        // reuses this single instance.
        pDialog = new ProgressDialog(mCtx);

        super.onAttach(activity);
    }

    public void setData(int stackId, Date startDate, Date endDate, EntityStack car, String memo){
        this.stackId=stackId;
        this.startDate=startDate;
        this.endDate=endDate;
        this.car=car;
        this.memo=memo;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * onEnd runs before dismiss, so the subclass reacts while this fragment is still showing.
     */
    public void closeDialog(boolean endAction) {
        onEnd(endAction);
        this.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The reused view may still be attached to an earlier parent. Returning it without
        // detaching it first would make adding it to the new container throw.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, view keeps what the previous call inflated and that view is bound
        // again; on a first call it stays null.
        try {
            view = inflater.inflate(R.layout.popup_confirm_quickbooking, container, false);
        } catch (InflateException e) {
            // keep the previously inflated view
        }
        ButterKnife.bind(this, view);

        // A new map fragment is added on every view creation. commit only schedules the
        // transaction, so the map may not exist yet when setUpMapIfNeeded runs below; onResume
        // tries again.
        mapView = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapFragment, mapView);
        fragmentTransaction.commit();

        setUpMapIfNeeded();

        tvConfirmationStartReservation.setText(sdf.format(startDate));
        tvConfirmationEndReservation.setText(sdf.format(endDate));
        AppController.getPicasso().load(car.vehicleType.thumbnail.toString()).into(ivCarPhoto);
        tvCarName.setText(car.vehicleType.desc);
        tvCarlocation.setText(car.vehicle.plate + " - " + car.lotDescription);

        etMemo.getEditText().setText(memo);

        // The millisecond difference is divided in float arithmetic and then widened. For example,
        // 14:00 to 15:30 gives 5,400,000 / 3,600,000 = 1.5, which is shown as "1.5h".
        double hDuration = (float) (endDate.getTime() - startDate.getTime()) / (3600 * 1000);
        tvReservationDuration.setText(Double.toString(hDuration) + "h");
        // The estimate arrives asynchronously. The progress bar stays visible until a successful
        // result replaces it, and on error it remains next to the error text.
        Metavera.getInstance().tripEstimate(stackId, startDate, endDate, new Return<String>() {
            @Override
            public void onReturn(String object) {
                // A fixed character sequence in the returned text is replaced before display.
                tvReservationCost.setText(object.replace("\u00e2\u0082\u00ac", "\u20ac"));
                pbReservationCost.setVisibility(View.GONE);
            }
            @Override
            public void onError(MetaveraError error) {
                tvReservationCost.setText("ERRORE");
            }
        });

        // The view is cleared first so that entries are not added on top of earlier text. Each
        // amenity becomes one bulleted line, and an empty feature list leaves the text blank.
        tvVeichleAmenities.setText("");
        for (Amenity am : car.vehicle.features) {
            tvVeichleAmenities.append("\u2022 " + am.desc + "\n");
        }


        tvBookingConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.setMessage("Prenoto...");
                pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
                // The progress dialog cannot be cancelled, so the user waits until the reservation
                // call answers.
                pDialog.setCancelable(false);
                pDialog.show();
                // Spaces in the memo are turned into %20 before it is passed on; other characters
                // go through unchanged.
                MetaCache.getInstance().makeReservation(stackId, startDate, endDate,
                        etMemo.getEditText().getText().toString().replace(" ", "%20"),
                        new Return<Boolean>() {
                            @Override
                            public void onReturn(Boolean object) {
                                // closeDialog dismisses this fragment before the progress dialog
                                // is closed, and the isShowing check avoids dismissing it when it
                                // is already gone.
                                closeDialog(true);
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }

                            @Override
                            public void onError(MetaveraError error) {
                                // Two fixed character sequences in the service's error message are
                                // rewritten before it is shown in the toast.
                                Toast.makeText(getActivity(), "FATAL: " + error.message.replace("\u00c3\u0088", "E'").replace("\u00ef\u00bf\u00bc", ""), Toast.LENGTH_LONG).show();
                                closeDialog(false);
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        });
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects no title bar and the app's dialog theme. setStyle takes effect only before the
        // dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QuickBookingDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the layout draw its own edges instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is used embedded rather than shown as a dialog, and
        // in that case there is no window to size.
        if (dialog == null)
            return;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Stretches the window to fill the screen in both directions, replacing the default dialog
        // size.
        dialog.getWindow().setLayout(width, height);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Retries map setup once the fragment is resumed, which covers a map that was not ready
        // during onCreateView.
        setUpMapIfNeeded();
    }

    /**
     * mMap stays null until the fragment's map exists, so each call either completes setup once or
     * does nothing.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = mapView.getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Disabling all gestures also covers scrolling, which leaves a static map that only shows
        // the car.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // Zoom level 17 frames the car's coordinates closely, and the marker is placed on the same
        // point.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(car.latitude, car.longitude), 17));
        mMap.addMarker(new MarkerOptions().position(new LatLng(car.latitude, car.longitude)).title("la tua fennoren"));
    }
}
