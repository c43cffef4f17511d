/*
 * Shows a full-screen notice that a reservation went through, with the car name, the location and
 * Italian-formatted start and end times, plus two actions. setData must supply the dates, the
 * names and the map position before the view is created. The subclass decides what the actions do:
 * openMaps receives the stored position, and goToHome runs both when the home view is tapped and
 * when the dialog is dismissed.
 */
package net.fennoren.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.fennoren.app.R;

public abstract class ConfirmReservationDialog extends DialogFragment {

    @Bind(R.id.tvOpenMaps)
    TextView tvOpenMaps;

    @Bind(R.id.tvGoToHome)
    TextView tvGoToHome;

    @Bind(R.id.tvConfirmationCarName)
    TextView tvConfirmationCarName;

    @Bind(R.id.tvConfirmationStackLocation)
    TextView tvConfirmationStackLocation;

    @Bind(R.id.tvConfirmationStartDate)
    TextView tvConfirmationStartDate;

    @Bind(R.id.tvConfirmationEndDate)
    TextView tvConfirmationEndDate;

    private Context mCtx;
    /**
     * Italian pattern giving the full weekday, the day, the month name, the year and 24-hour time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd LLLL yyyy HH:mm", Locale.ITALY);

    Date mStartDate, mEndDate;
    String mStackLocation, mVeichleName;
    LatLng mPosition;

    public ConfirmReservationDialog() {
    }

    public abstract void goToHome();

    public abstract void openMaps(LatLng position);

    /**
     * Only stores the values. onCreateView reads them once, so calling this after the view exists
     * has no visible effect until the view is created again.
     */
    public void setData(Context ctx, Date startDate, Date endDate,
                        String veichleName, String stackLocation, LatLng position) {
        mCtx = ctx;
        mStartDate = startDate;
        mEndDate = endDate;
        mVeichleName = veichleName;
        mStackLocation = stackLocation;
        mPosition = position;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        goToHome();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_confirm_reservation, container, false);
        ButterKnife.bind(this, view);

        tvConfirmationStartDate.setText(sdf.format(mStartDate));
        tvConfirmationEndDate.setText(sdf.format(mEndDate));

        tvConfirmationCarName.setText(mVeichleName);
        tvConfirmationStackLocation.setText(mStackLocation);

        tvOpenMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the position stored by setData to the subclass, and the dialog stays open.
                openMaps(mPosition);
            }
        });

        tvGoToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                goToHome();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same title-less theme as the quick-booking dialog, set in onCreate so it
        // applies before the dialog exists.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QuickBookingDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the layout's own background define the visible
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and in that case there is
        // no window to resize.
        if (dialog == null)
            return;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Makes the dialog window cover the whole screen instead of wrapping its content.
        dialog.getWindow().setLayout(width, height);
    }
}
