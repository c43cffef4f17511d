/*
 * Shows a full-screen dialog where the user picks the end time of a trip from a grid of time slots
 * for one day, fetched from Metavera for one stack. onCreateView reads the stack id and the
 * current end date from the arguments and binds the views. It then builds the date picker and
 * loads that day through updateDate, and choosing another date in the picker reloads the grid the
 * same way. Each successful load replaces mTimeSlots and either creates gridAdapter or refreshes
 * it. A tap on an available slot passes its date to the subclass through onEndDateSelected,
 * flushes the cached currentReservation and closes the dialog.
 */
package net.fennoren.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

import net.fennoren.app.MetaCache;
import net.fennoren.app.R;
import net.fennoren.app.Utils;
import net.fennoren.app.adapters.TimeGridAdapter;
import net.fennoren.app.custom_ui_components.DatePickerFragment;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.TimeSlot;
import net.fennoren.app.metavera.Return;

public abstract class SelectExtendedTripDialog extends DialogFragment {
    @Bind(R.id.tvDay)
    TextView tvDay;
    @Bind(R.id.gvTimes)
    GridView gvTimes;
    @Bind(R.id.llDatePicker)
    LinearLayout llDatePicker;
    @Bind(R.id.tvSelectText)
    TextView tvSelectText;
    @Bind(R.id.pbGvTimes)
    ProgressBar pbGvTimes;
    @Bind(R.id.llHeaderTimes)
    LinearLayout llHeaderTimes;

    /**
     * Parses the year, month and day from the picker in onDateSet. The month pattern is M and not
     * MM, so unpadded month numbers parse.
     */
    DateFormat formatter = new SimpleDateFormat("yyyy/M/dd", Locale.ITALY);
    /**
     * Formats the day heading in tvDay as weekday, day number and full month name, in Italian.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd LLLL", Locale.ITALY);
    /**
     * Parsed from the string argument stackId. A missing or non-numeric value makes onCreateView
     * throw.
     */
    int mStackId;
    /**
     * The trip's current end, taken from the argument actualEnd. The first load shows the day of
     * this date.
     */
    Date actualDate;

    // hold all the time slots of the day
    ArrayList<TimeSlot> mTimeSlots;
    /**
     * Must exist before the first updateDate call, which sets its start date on every load.
     */
    DatePickerFragment datePickerDialog;
    /**
     * Set in onAttach. The load callbacks use it for the adapter and for toasts.
     */
    private Context mCtx;
    /**
     * Null until the first successful load. The picker opens only after the null check in the
     * header listener, and the grid has no items to tap without an adapter, so onDateSet and
     * onItemClick can use it directly.
     */
    TimeGridAdapter gridAdapter;


    /**
     * Hides the grid behind the spinner until the day's availability arrives. The grid reappears
     * in onReturn, or in onError with a message to check the connection.
     */
    private void updateDate(Date input) {
        pbGvTimes.setVisibility(View.VISIBLE);
        gvTimes.setVisibility(View.GONE);
        datePickerDialog.setStartDate(input);
        tvDay.setText(sdf.format(input));
        // Requests the span from Utils.getFirstTimeSlotOfDay to Utils.getLastTimeSlot of input.
        // Both callbacks below run when the request completes and update the views.
        Metavera.getInstance().availabilityForStack(mStackId,
                Utils.getFirstTimeSlotOfDay(input), Utils.getLastTimeSlot(input),
                new Return<ArrayList<TimeSlot>>() {
                    @Override
                    public void onReturn(ArrayList<TimeSlot> returnObject) {
                        mTimeSlots = returnObject;
                        // The list returned by Utils.add30m replaces the raw response, and this
                        // list is what the adapter shows.
                        mTimeSlots = Utils.add30m(mTimeSlots);
                        // The adapter is created on the first success only, and later days are
                        // pushed into that same adapter through updateData.
                        if (gridAdapter == null) {
                            gridAdapter = new TimeGridAdapter(mCtx, R.layout.item_timeslot, mTimeSlots);
                            gvTimes.setAdapter(gridAdapter);
                        }
                        else {
                            gridAdapter.updateData(mTimeSlots);
                        }
                        pbGvTimes.setVisibility(View.GONE);
                        gvTimes.setVisibility(View.VISIBLE);
                        scrollToFirst();
                    }

                    @Override
                    public void onError(MetaveraError error) {
                        // On failure mTimeSlots and the adapter are left as they were, so the grid
                        // shows the previous content again.
                        pbGvTimes.setVisibility(View.GONE);
                        gvTimes.setVisibility(View.VISIBLE);
                        Toast.makeText(mCtx, R.string.check_connection, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        mCtx = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mStackId = Integer.parseInt(getArguments().getString("stackId"));
        actualDate = (Date)getArguments().getSerializable("actualEnd");

        // Inflated without a parent. onStart stretches the dialog window to fill the screen.
        View view = inflater.inflate(R.layout.popup_quickbooking, null, false);
        ButterKnife.bind(this, view);
        // The layout is turned into an end-time picker here, by its prompt text and the
        // HeaderTimeOut header color.
        tvSelectText.setText(R.string.select_end_time);
        llHeaderTimes.setBackgroundColor(getActivity().getResources().getColor(R.color.HeaderTimeOut));

        llDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before the first slots have arrived. Switching days is refused
                // while slots after the selection are unavailable, and the selection is cleared
                // instead. Otherwise the picker opens only while the grid is visible, not during a
                // load.
                if (gridAdapter == null) return;
                if (!gridAdapter.hasAllAvviableAfterSelected()) {
                    Toast.makeText(getActivity(),
                            "Il giorno d'inizio contiene slot non prenotabili",
                            Toast.LENGTH_LONG).show();
                    gridAdapter.selectPosition(-1);
                    gridAdapter.notifyDataSetChanged();
                }
                else if (gvTimes.getVisibility() == View.VISIBLE) {
                    datePickerDialog.show(getChildFragmentManager(), "datePicker");
                }
            }
        });

        datePickerDialog = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                try {
                    Date tmpDate;
                    // The picker's month is zero-based, so one is added before the string is
                    // parsed with formatter.
                    tmpDate = formatter.parse(Integer.toString(year) + "/" +
                            Integer.toString(month+1)  + "/" +
                            Integer.toString(day));
                    // Loads the chosen day starting from its first slot, then clears any selection
                    // carried over from the previous day.
                    updateDate(Utils.getFirstTimeSlot(tmpDate));
                    gridAdapter.selectPosition(-1);
                    gridAdapter.notifyDataSetChanged();
                } catch (ParseException e) {
                    // If parsing fails, the grid stays on its current day.
                    e.printStackTrace();
                }
            }
        };

        // Must run after datePickerDialog is assigned, because updateDate uses it.
        updateDate(Utils.getFirstTimeSlot(actualDate));

        gvTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps on unavailable slots do nothing. For an available slot, the subclass
                // receives the date before the cache entry is flushed and the dialog is dismissed.
                if (gridAdapter.isAvviable(position)) {
                    onEndDateSelected(gridAdapter.getDate(position));
                    MetaCache.getInstance().flush("currentReservation");
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the QuickBookingDialog style. This runs in onCreate,
        // before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QuickBookingDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background, so that only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and the resize is
        // skipped then.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * When the first position is below 12, the grid scrolls to it. Otherwise it targets 12 items
     * further on if that index exists, else getCount. For example, with 48 items and a first
     * position of 20 it scrolls to 32; with a first position of 40 it targets 48.
     */
    private void scrollToFirst() {
        if (gridAdapter.getFirstPosition() < 12)
            gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition());
        else if (gridAdapter.getFirstPosition() + 12  < gridAdapter.getCount())
            gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition() + 12);
        else
            gvTimes.smoothScrollToPosition(gridAdapter.getCount());
    }

    /**
     * Receives the date of the tapped available slot. It runs before the cache flush and the
     * dismiss.
     */
    abstract public void onEndDateSelected(Date endDate);
}
