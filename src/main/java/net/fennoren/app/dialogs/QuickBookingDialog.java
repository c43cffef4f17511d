/*
 * A full-screen dialog books a new time range on one stack, picked as a start and then an end slot
 * on a grid of time slots. onCreateView reads the stack id, binds the views, builds the date
 * picker and loads today's slots. updateDate fetches a day's availability asynchronously into one
 * shared TimeGridAdapter. mIsEnd switches the grid between the start step and the end step. An end
 * tap that passes canSelect passes the stack id and both dates to the subclass's onEnd, then
 * closes the dialog.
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

public abstract class QuickBookingDialog extends DialogFragment {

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
     * Parsed from the string argument "stackId"; sent with every request and passed to onEnd.
     */
    int mStackId;
    /**
     * Parses the "year/month/day" text built in onDateSet, with the month carrying no leading
     * zero.
     */
    DateFormat formatter = new SimpleDateFormat("yyyy/M/dd", Locale.ITALY);
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd LLLL", Locale.ITALY);
    /**
     * The last loaded server list. In the end step it has add30m applied.
     */
    ArrayList<TimeSlot> mTimeSlots;
    DatePickerFragment datePickerDialog;
    /**
     * Created on the first successful load; null before that, so the picker click is ignored.
     */
    TimeGridAdapter gridAdapter;

    Date startDate, endDate;
    /**
     * False while the start is chosen, true while the end is chosen.
     */
    private boolean mIsEnd = false;
    /**
     * Set in onAttach for use in the asynchronous callbacks.
     */
    private Context mCtx;

    private void scrollToFirst() {
        // Example: a first position of 5 scrolls to 5. A first position of 20 with 48 items
        // scrolls to 32. A first position of 40 with 48 items scrolls to the count, 48.
        if (gridAdapter.getFirstPosition() < 12) {
            gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition());
        } else if (gridAdapter.getFirstPosition() + 12 < gridAdapter.getCount()) {
            gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition() + 12);
        } else {
            gvTimes.smoothScrollToPosition(gridAdapter.getCount());
        }

    }

    /**
     * Shows the progress bar until the day's availability arrives. The picker only opens while the
     * grid is visible. On error the grid shows again, with a message to check the connection.
     */
    private void updateDate(Date input) {
        // The grid stays hidden during the request, so stale slots cannot be tapped.
        pbGvTimes.setVisibility(View.VISIBLE);
        gvTimes.setVisibility(View.GONE);
        datePickerDialog.setStartDate(input);
        tvDay.setText(sdf.format(input));
        // The request spans from the first to the last slot of the input's day, both derived by
        // Utils.
        Metavera.getInstance().availabilityForStack(mStackId,
                Utils.getFirstTimeSlotOfDay(input),
                Utils.getLastTimeSlot(input),
                new Return<ArrayList<TimeSlot>>() {
                    @Override
                    public void onReturn(ArrayList<TimeSlot> object) {

                        // The server list is used as is. The end step only adds the add30m shift.
                        mTimeSlots = object;
                        if (mIsEnd) mTimeSlots = Utils.add30m(mTimeSlots);
                        // Later loads swap the data and keep the adapter's selection state.
                        if (gridAdapter == null) {
                            gridAdapter = new TimeGridAdapter(mCtx, R.layout.item_timeslot, mTimeSlots);
                            gvTimes.setAdapter(gridAdapter);
                        } else {
                            gridAdapter.updateData(mTimeSlots);
                        }
                        pbGvTimes.setVisibility(View.GONE);
                        gvTimes.setVisibility(View.VISIBLE);
                        scrollToFirst();
                    }

                    @Override
                    public void onError(MetaveraError error) {
                        // The grid shows again with its previous content; after a failed first
                        // load it has none.
                        pbGvTimes.setVisibility(View.GONE);
                        gvTimes.setVisibility(View.VISIBLE);
                        Toast.makeText(mCtx, R.string.check_connection, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so callbacks can use it.
        mCtx = activity;
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Throws NumberFormatException if the argument is missing or not numeric.
        mStackId = Integer.parseInt(getArguments().getString("stackId"));
        View pristineView = inflater.inflate(R.layout.popup_quickbooking, null, false);

        // Must precede setUpHeader and the listeners, which use the bound fields.
        ButterKnife.bind(this, pristineView);
        setUpHeader();
        llDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gridAdapter != null) {
                    // If the selection is not fully bookable, the dialog returns to the start step
                    // instead of opening the picker, and the start's day is loaded again without
                    // the end step's half-hour shift.
                    if (!gridAdapter.hasAllAvviableAfterSelected()) {
                        Toast.makeText(getActivity(),
                                "Il giorno d'inizio contiene slot non prenotabili",
                                Toast.LENGTH_LONG).show();
                        mIsEnd = false;
                        setUpHeader();
                        // Only the selection is cleared here; the adapter's mode is left as it
                        // was.
                        gridAdapter.selectPosition(-1);
                        gridAdapter.notifyDataSetChanged();
                        updateDate(startDate);
                    } else {
                        // Opens only when no load is running.
                        if (gvTimes.getVisibility() == View.VISIBLE) {
                            datePickerDialog.show(getChildFragmentManager(), "datePicker");
                        }
                    }
                }


            }
        });


        // Must exist before the first updateDate call, which uses it.
        datePickerDialog = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                try {
                    Date tmpDate = formatter.parse(Integer.toString(year) + "/"
                            + Integer.toString(month + 1) + "/"
                            + Integer.toString(day));
                    updateDate(Utils.getFirstTimeSlot(tmpDate));
                    // Runs right after the load starts, before its result arrives.
                    gridAdapter.selectPosition(-1);
                    gridAdapter.notifyDataSetChanged();
                } catch (ParseException e) {
                    // On a parse failure the day stays unchanged.
                    e.printStackTrace();
                }
            }
        };

        // The first load shows today, starting from its first slot.
        updateDate(Utils.getFirstTimeSlot(new Date()));

        gvTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (gridAdapter.isAvviable(position)) {
                    if (mIsEnd) {
                        // canSelect decides whether the range from the start to this slot is
                        // accepted.
                        if (gridAdapter.canSelect(position)) {
                            endDate = gridAdapter.getDate(position);
                            Log.d("STDATE", sdf.format(startDate));
                            Log.d("EDDATE", sdf.format(endDate));
                            // The stack id goes with the dates, and the dialog closes after the
                            // callback.
                            onEnd(mStackId, startDate, endDate);
                            dismiss();
                        } else {
                            Toast.makeText(getActivity(), "Devi selezionare un intervallo TOTALMENTE disponibile", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Checked after the end block, so the tap that sets mIsEnd is not also handled
                    // as an end tap.
                    if (!mIsEnd) {
                        mIsEnd = true;
                        startDate = gridAdapter.getDate(position);
                        // startDate is read from the unshifted grid, then the grid shows the
                        // shifted list for the end choice. mTimeSlots itself is not reassigned.
                        gridAdapter.updateData(Utils.add30m(mTimeSlots));
                        setUpHeader();
                        gridAdapter.selectPosition(position);

                    }
                    // Runs for every tap on an available slot, including after dismiss in the end
                    // step.
                    gridAdapter.notifyDataSetChanged();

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
        // A transparent window background lets the layout's background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Null when the fragment is not shown as a dialog. Otherwise the window is sized to fill
        // the screen.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


    /**
     * Called when the user has selected both the start and the end time.
     *
     * @param stackId
     * @param startDate
     * @param endDate
     */
    public abstract void onEnd(int stackId, Date startDate, Date endDate);

    /**
     * Sets the prompt and header colour for the current step. It must be called after every change
     * of mIsEnd, and it needs an attached activity.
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
