/*
 * A two-phase picker for a booking's start and end. The user picks a day in a date dialog and then
 * a time slot in a grid, and the isEnd flag decides which phase is active. onCreateView takes the
 * initial dates from the arguments. onStart builds the dialog, sets the current date to the first
 * slot from now, fills the grid and wires the listeners. updateDate, the dialog callback and the
 * click listeners all read and write the shared startDate, endDate and isEnd. In the end phase,
 * Next passes both dates to the parent fragment.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.fennoren.app.R;
import net.fennoren.app.Utils;
import net.fennoren.app.adapters.TimeGridAdapter;
import net.fennoren.app.custom_ui_components.DatePickerFragment;

public class DateTimePickerSubFragment extends Fragment {
    @Bind(R.id.gvTimes)GridView gvTimes;
    @Bind(R.id.llDatePicker)LinearLayout llDatePicker;
    @Bind(R.id.llHeaderTimes)LinearLayout llHeaderTimes;
    @Bind(R.id.tvDay)TextView tvDay;
    @Bind(R.id.tvSelectText)TextView tvSelectText;
    @Bind(R.id.tvBookingBack)TextView tvBookingBack;
    @Bind(R.id.tvBookingNext)TextView tvBookingNext;
    DatePickerFragment datePickerDialog;

    /**
     * Parses the "year/month/day" text built in onDateSet. The "M" pattern accepts a month without
     * a leading zero, such as "3".
     */
    DateFormat formatter = new SimpleDateFormat("yyyy/M/dd",Locale.ITALY);
    /**
     * Produces the tvDay label as weekday name, day number and month name in Italian. Its time
     * zone is set in onCreateView.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd LLLL",Locale.ITALY);

    private Context mCtx;
    FragmentManager mFM;

    Date startDate;
    Date endDate;
    /**
     * False while the start is being chosen, true while the end is. updateDate, openDateDialog,
     * setUpHeader and every listener branch on it.
     */
    Boolean isEnd=false;
    TimeGridAdapter gridAdapter;

    public DateTimePickerSubFragment(){
        // Required empty public constructor
    }

    public void setCustomDates(Date startDate,Date endDate){
        this.startDate=startDate;
        this.endDate=endDate;
    }

    /**
     * The dates go into the arguments bundle under "startDate" and "endDate", the same keys
     * onCreateView reads back, so they outlive re-creation of the fragment.
     */
    public static DateTimePickerSubFragment newInstance(Date startDate,Date endDate) {
        DateTimePickerSubFragment myFragment = new DateTimePickerSubFragment();

        Bundle args = new Bundle();
        args.putSerializable("startDate",startDate);
        args.putSerializable("endDate",endDate);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Writes the date into startDate when isEnd is false and into endDate when it is true, then
     * shows it in tvDay. It also makes the dialog open on that date next time, so datePickerDialog
     * must already exist.
     */
    public void updateDate(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        if(!isEnd){
            startDate=cal.getTime();
            tvDay.setText(sdf.format(startDate));
        }else{
            endDate=cal.getTime();
            tvDay.setText(sdf.format(endDate));
        }
        datePickerDialog.setStartDate(date);
    }

    /**
     * The prompt follows the phase. The dialog is shown through mFM, which onCreateView sets.
     */
    public void openDateDialog(){
        if(isEnd){
            datePickerDialog.setMessage(getActivity().getString(R.string.select_end_date));
        }else{
            datePickerDialog.setMessage(getActivity().getString(R.string.select_start_date));
        }
        datePickerDialog.show(mFM,"datePicker");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_fennoren_booking_datetime, container,false);
        // Must run before any bound field is used. Every later step in this fragment touches those
        // fields.
        ButterKnife.bind(this, view);

        mFM = getActivity().getSupportFragmentManager();
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());

        mCtx = view.getContext();
        Bundle args = getArguments();
        // Expects the arguments set by newInstance. Without them, args is null and this line
        // throws.
        setCustomDates((Date)args.getSerializable("startDate"),(Date)args.getSerializable("endDate"));

        return view;
    }

    /**
     * If the adapter's first position is below 6, it scrolls straight to it. Otherwise it targets
     * 6 positions further on, capped at the count. For example, a first position of 10 with 48
     * items scrolls to 16, and a first position of 45 with 48 items scrolls to 48.
     */
    private void scrollToFirst(){
        if(gridAdapter.getFirstPosition() < 6){
            gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition());
        }else {
            if (gridAdapter.getFirstPosition() + 6 < gridAdapter.getCount()) {
                gvTimes.smoothScrollToPosition(gridAdapter.getFirstPosition() + 6);
            } else {
                gvTimes.smoothScrollToPosition(gridAdapter.getCount());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        llDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDateDialog();
            }
        });

        // Rebuilt on every onStart, before the first updateDate call below, which uses it.
        datePickerDialog = new DatePickerFragment(){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day){

                try {
                    // DatePicker months start at zero, hence month+1. For example, month 2 becomes
                    // "3".
                    Date tmpDate = formatter.parse(Integer.toString(year) + "/" + Integer.toString(month+1) + "/" + Integer.toString(day));
                    updateDate(tmpDate);

                    // In the end phase, the slots for the chosen day are computed against
                    // startDate with the extra true argument. In the start phase, they are
                    // computed against the current time.
                    if(isEnd){
                        gridAdapter.updateData(Utils.getTimeSlotArrayForDay(tmpDate,startDate,true));
                    }else {
                        gridAdapter.updateData(Utils.getTimeSlotArrayForDay(tmpDate,new Date()));
                    }

                    scrollToFirst();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            };
        };

        // Sets the current phase's date to the first slot from now. On a first start isEnd is
        // false, so this fills startDate before the grid is built from it.
        updateDate(Utils.getFirstTimeSlot(new Date()));
        openDateDialog();

        // Built after updateDate so that startDate already holds the first slot.
        gridAdapter = new TimeGridAdapter(mCtx, R.layout.item_timeslot, Utils.getTimeSlotArrayForDay(startDate,new Date()));
        gvTimes.setAdapter(gridAdapter);
        scrollToFirst();

        tvBookingNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A start position of -1 means no slot has been picked yet, so the user gets a
                // toast instead of moving on.
                if (gridAdapter.getStartPosition()!=-1) {

                    // In the start phase, Next switches to the end phase. Because isEnd is already
                    // true, updateDate(startDate) seeds endDate with the start. The grid is then
                    // reloaded for the end phase, and the dialog reopens.
                    if (!isEnd) {
                        gridAdapter.switchEnd();
                        tvBookingBack.setVisibility(View.VISIBLE);
                        isEnd=true;
                        setUpHeader();
                        updateDate(startDate);
                        gridAdapter.updateData(Utils.getTimeSlotArrayForDay(startDate,startDate,true));
                        scrollToFirst();
                        openDateDialog();
                    } else {
                        // In the end phase, Next hands the finished interval to the parent
                        // fragment.
                        dateTimeSelected(startDate,endDate);
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.select_time_slot,Toast.LENGTH_LONG).show();
                }
            }
        });

        tvBookingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back works only in the end phase. It restores the start phase, shows startDate
                // again and reloads the grid against the current time.
                if (isEnd) {
                    isEnd=false;
                    tvBookingBack.setVisibility(View.GONE);
                    setUpHeader();
                    updateDate(startDate);
                    gridAdapter.switchStart();
                    gridAdapter.updateData(Utils.getTimeSlotArrayForDay(startDate,new Date()));
                    scrollToFirst();
                    openDateDialog();
                }
            }
        });

        gvTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks on positions the adapter reports as not isAvviable are ignored.
                if(gridAdapter.isAvviable(i)) {
                    if (isEnd) {

                        // The end must be strictly after startDate. A slot equal to the start is
                        // rejected with a toast.
                        if (gridAdapter.getDate(i).after(startDate)) {
                            gridAdapter.selectPosition(i);
                            updateDate(gridAdapter.getDate(i));
                        } else {
                            Toast.makeText(getActivity(), "La data finale non pu\u00f2 essere precedente a quella iniziale", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A start slot is stored as startDate, and the phase then switches to end
                        // straight away, with the same steps as the Next button.
                        gridAdapter.selectPosition(i);
                        updateDate(gridAdapter.getDate(i));

                        gridAdapter.switchEnd();
                        tvBookingBack.setVisibility(View.VISIBLE);

                        isEnd=true;
                        setUpHeader();
                        // isEnd is now true, so this copies startDate into endDate as the first
                        // end value.
                        updateDate(startDate);

                        gridAdapter.updateData(Utils.getTimeSlotArrayForDay(startDate,startDate,true));
                        scrollToFirst();
                        openDateDialog();
                    }
                }
            }
        });

        setUpHeader();
    }

    /**
     * Matches the Back button's visibility, the prompt and the header colour to isEnd. Call it
     * after every change of isEnd.
     */
    void setUpHeader(){
        if(!isEnd){
            tvBookingBack.setVisibility(View.GONE);
            tvSelectText.setText(R.string.select_start_time);
            llHeaderTimes.setBackgroundColor(getActivity().getResources().getColor(R.color.HeaderTimeIn));
        }else {
            tvBookingBack.setVisibility(View.VISIBLE);
            tvSelectText.setText(R.string.select_end_time);
            llHeaderTimes.setBackgroundColor(getActivity().getResources().getColor(R.color.HeaderTimeOut));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The parent fragment must implement BookingFragmentInterface, or the cast throws
     * ClassCastException.
     */
    public void dateTimeSelected(Date startDate,Date endDate) {
        BookingFragmentInterface comm = (BookingFragmentInterface)getParentFragment();
        comm.dateTimeSelected(startDate,endDate);
    }
}
