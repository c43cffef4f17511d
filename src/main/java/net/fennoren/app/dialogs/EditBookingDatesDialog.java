/*
 * A full-screen dialog lets the user move an existing booking on one stack to a new start and end
 * time, chosen from a grid of time slots. onCreateView reads the stack id and original dates from
 * the arguments, binds the views, builds the date picker and loads the original start day.
 * updateDate fetches that day's availability asynchronously and feeds one shared TimeGridAdapter.
 * mIsEnd switches the grid between picking a start and picking an end. An end tap that passes
 * canSelect hands both dates to the subclass's onEnd and closes the dialog.
 */
package net.fennoren.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.fennoren.app.R;
import net.fennoren.app.Utils;
import net.fennoren.app.adapters.TimeGridAdapter;
import net.fennoren.app.custom_ui_components.DatePickerFragment;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.TimeSlot;
import net.fennoren.app.metavera.Return;

public abstract class EditBookingDatesDialog extends DialogFragment {

    @Bind(R.id.gvTimes)
    GridView gvTimes;
    @Bind(R.id.llDatePicker)
    LinearLayout llDatePicker;
    @Bind(R.id.tvDay)
    TextView tvDay;
    @Bind(R.id.tvSelectText)
    TextView tvSelectText;
    @Bind(R.id.pbGvTimes)
    ProgressBar pbGvTimes;
    @Bind(R.id.llHeaderTimes)
    LinearLayout llHeaderTimes;
    /**
     * Parsed from the string argument "stackId" and sent with every availability request.
     */
    int mStackId;
    /**
     * Parses the "year/month/day" text built in onDateSet. The month carries no leading zero, so
     * "M" is used.
     */
    DateFormat formatter = new SimpleDateFormat("yyyy/M/dd", Locale.ITALY);
    /**
     * Italian weekday, day and month label, used for tvDay and the debug logs.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd LLLL", Locale.ITALY);
    /**
     * The last loaded list after the load-time transforms. The start tap reads it again.
     */
    ArrayList<TimeSlot> mTimeSlots;
    DatePickerFragment datePickerDialog;
    /**
     * Created on the first successful load and reused afterwards, so the picker click does nothing
     * before that load returns.
     */
    TimeGridAdapter gridAdapter;

    /**
     * startDate is set by the first grid tap and endDate by the second.
     */
    Date startDate, endDate;
    /**
     * Read from the arguments. Every loaded list is passed with them through
     * Utils.setAvviableIfInRange.
     */
    Date originalStartDate, originalEndDate;
    /**
     * False while the start is chosen, true while the end is chosen. It drives the header and the
     * extra transforms applied on each load.
     */
    private boolean mIsEnd = false;
    /**
     * Set in onAttach so the asynchronous callbacks have a context for the adapter and toasts.
     */
    private Context mCtx;

    private void scrollToFirst() {
        // Example: a first position of 5 scrolls to 5. A first position of 20 with 48 items
        // scrolls to 32. A first position of 40 with 48 items fails the second test, since 52 is
        // not below 48, and scrolls to the count, 48.
        if (gridAdapter.getFirstPosition() < 12) {
            gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition());
        } else if (gridAdapter.getFirstPosition() + 12 < gridAdapter.getCount()) {
            gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition() + 12);
        } else {
            gvTimes.smoothScrollToPosition(gridAdapter.getCount());
        }

    }

    /**
     * Hides the grid behind the progress bar until availability for the day arrives. The
     * date-picker click only opens while the grid is visible. On error the grid shows again, with a
     * message to check the connection.
     */
    private void updateDate(final Date input) {
        // The grid stays hidden during the request, so it cannot be tapped with the previous day's
        // slots.
        pbGvTimes.setVisibility(View.VISIBLE);
        gvTimes.setVisibility(View.GONE);
        // The picker then opens on the day being loaded.
        datePickerDialog.setStartDate(input);
        tvDay.setText(sdf.format(input));
        // The request spans from the first slot of the input's day to the last slot, with both
        // bounds derived from input by Utils.
        Metavera.getInstance().availabilityForStack(mStackId,
                Utils.getFirstTimeSlotOfDay(input),
                Utils.getLastTimeSlot(input),
                new Return<ArrayList<TimeSlot>>() {
                    @Override
                    public void onReturn(ArrayList<TimeSlot> object) {

                        // Each load starts from the fresh server list, so the transforms from a
                        // previous load are not applied twice.
                        mTimeSlots = Utils.setAvviableIfInRange(object, originalStartDate, originalEndDate);
                        // In the end step, slots before startDate are marked unavailable and
                        // add30m is applied. These are the same transforms the start tap applies,
                        // so a day change keeps the end step consistent.
                        if (mIsEnd) {
                            mTimeSlots = Utils.setUnavviableIfBefore(mTimeSlots, startDate);
                            mTimeSlots = Utils.add30m(mTimeSlots);
                        }
                        // Later loads only swap the data, so the adapter's selection and mode
                        // survive the change of day.
                        if (gridAdapter == null) {
                            gridAdapter = new TimeGridAdapter(mCtx, R.layout.item_timeslot, mTimeSlots);
                            gvTimes.setAdapter(gridAdapter);
                        } else {
                            gridAdapter.updateData(mTimeSlots);
                        }
                        pbGvTimes.setVisibility(View.GONE);
                        gvTimes.setVisibility(View.VISIBLE);
                        // Runs after the grid is visible again, once the adapter holds the new
                        // data.
                        scrollToFirst();
                    }

                    @Override
                    public void onError(MetaveraError error) {
                        // The grid keeps whatever it showed before. After a failed first load it
                        // has no adapter, and the picker click stays inert.
                        pbGvTimes.setVisibility(View.GONE);
                        gvTimes.setVisibility(View.VISIBLE);
                        Toast.makeText(mCtx, R.string.check_connection, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the context is available to everything that runs after
        // attachment.
        mCtx = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Integer.parseInt throws NumberFormatException if the argument is missing or not numeric.
        mStackId = Integer.parseInt(getArguments().getString("stackId"));
        // Both dates travel in the arguments as Serializable values and are cast back to Date.
        originalStartDate = (Date) getArguments().getSerializable("startDate");
        originalEndDate = (Date) getArguments().getSerializable("endDate");
        // Inflated without a parent, because the dialog window supplies the container.
        View pristineView = inflater.inflate(R.layout.popup_quickbooking, null, false);

        // Must run before setUpHeader and the listeners, which use the bound fields.
        ButterKnife.bind(this, pristineView);
        setUpHeader();
        llDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until the first load returns, so clicks before then are ignored.
                if (gridAdapter != null) {
                    // If the current selection is not fully bookable, the selection is reset to
                    // the start step instead of opening the picker, and the start's day is loaded
                    // again without the end step's transforms.
                    if (!gridAdapter.hasAllAvviableAfterSelected()) {
                        Toast.makeText(getActivity(),
                                "Il giorno d'inizio contiene slot non prenotabili",
                                Toast.LENGTH_LONG).show();
                        mIsEnd = false;
                        setUpHeader();
                        gridAdapter.switchStart();
                        gridAdapter.notifyDataSetChanged();
                        updateDate(startDate);
                    } else {
                        // Opens the picker only when the grid is visible, which means no load is
                        // in progress.
                        if (gvTimes.getVisibility() == View.VISIBLE) {
                            datePickerDialog.show(getChildFragmentManager(), "datePicker");
                        }
                    }
                }
            }
        });


        // Must exist before the first updateDate call, which sets its start date.
        datePickerDialog = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                try {
                    Date tmpDate = formatter.parse(Integer.toString(year) + "/"
                            + Integer.toString(month + 1) + "/"
                            + Integer.toString(day));
                    // The new day's load only starts here, so the selection clear below takes
                    // effect before its result arrives.
                    updateDate(Utils.getFirstTimeSlot(tmpDate));
                    gridAdapter.selectPosition(-1);
                    gridAdapter.notifyDataSetChanged();
                } catch (ParseException e) {
                    // A parse failure is only printed; the grid and the selection stay as they
                    // were.
                    e.printStackTrace();
                }
            }
        };

        // The first load shows the day of the booking's original start.
        updateDate(originalStartDate);

        gvTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on unavailable slots are ignored in both steps.
                if (gridAdapter.isAvviable(position)) {
                    if (mIsEnd) {
                        if (gridAdapter.canSelect(position)) {
                            endDate = gridAdapter.getDate(position);
                            Log.d("STDATE", sdf.format(startDate));
                            Log.d("EDDATE", sdf.format(endDate));
                            // The dates are handed over before dismiss, while the fragment is
                            // still attached.
                            onEnd(startDate, endDate);
                            dismiss();
                        } else {
                            Toast.makeText(getActivity(), "Devi selezionare un intervallo TOTALMENTE disponibile", Toast.LENGTH_LONG).show();
                        }
                    } else if (!mIsEnd) {
                        mIsEnd = true;
                        gridAdapter.selectPosition(position);
                        gridAdapter.switchEnd();
                        startDate = gridAdapter.getDate(position);
                        gridAdapter.updateData(Utils.add30m(Utils.setUnavviableIfBefore(mTimeSlots, startDate)));
                        setUpHeader();
                    }

                }

            }
        });

        return pristineView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the dialog's theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QuickBookingDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists only once the dialog does; getDialog is null when the fragment is not
        // shown as a dialog.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Done in onStart, because the layout size must be set after the window is created.
            // The dialog then fills the screen.
            dialog.getWindow().setLayout(width, height);
        }
    }


    /**
     * Called when the user has selected both the start and the end time.
     *
     * @param startDate
     * @param date
     */
    public abstract void onEnd(Date startDate, Date date);

    /**
     * Called after every change of mIsEnd. It needs an attached activity for the colour lookup.
     */
    void setUpHeader() {
        if (!mIsEnd) {
            tvSelectText.setText(R.string.select_start_time);
            llHeaderTimes.setBackgroundColor(getActivity().getResources().getColor(R.color.HeaderTimeIn));
        } else {
            tvSelectText.setText(R.string.select_end_time);
            llHeaderTimes.setBackgroundColor(getActivity().getResources().getColor(R.color.HeaderTimeOut));
        }

    }
}
