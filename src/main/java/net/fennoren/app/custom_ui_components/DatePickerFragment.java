package net.fennoren.app.custom_ui_components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date dialog. Callers subclass it and override onDateSet, which receives the picked day with a
 * zero-based month. Each show builds a new dialog on the latest start date and message.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    Date startDate = new Date();
    String message;

    public DatePickerFragment() {
    }

    /**
     * The day the dialog opens on.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Shown as the dialog's title.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        if (message != null) {
            dialog.setTitle(message);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    }
}
