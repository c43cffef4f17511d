/*
 * Connects the six widget fields of EditBookingDatesDialog to views found by resource id in an
 * inflated layout, and clears them again. bind must fill every field before the dialog's code
 * reads them, and unbind nulls the same six so the dialog keeps no views once its layout is gone.
 */
package net.fennoren.app.dialogs;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

/**
 * Sets up the view bindings for {@link EditBookingDatesDialog}.
 */
public class EditBookingDatesDialog$$ViewBinder<T extends EditBookingDatesDialog> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One temporary holds each looked-up view in turn. findRequiredView fails with the given
        // field description when the id is absent from the layout, instead of returning null.
        View view;
        view = (View) finder.findRequiredView(source, R.id.gvTimes, "field 'gvTimes'");
        // castView checks that the found view fits the field's widget type before the assignment.
        target.gvTimes = (GridView) finder.castView(view, R.id.gvTimes, "field 'gvTimes'");
        view = (View) finder.findRequiredView(source, R.id.llDatePicker, "field 'llDatePicker'");

        target.llDatePicker = (LinearLayout) finder.castView(view, R.id.llDatePicker, "field 'llDatePicker'");


        view = (View) finder.findRequiredView(source, R.id.tvDay, "field 'tvDay'");
        target.tvDay = (TextView) finder.castView(view, R.id.tvDay, "field 'tvDay'");
        view = (View) finder.findRequiredView(source, R.id.tvSelectText, "field 'tvSelectText'");
        target.tvSelectText = (TextView) finder.castView(view, R.id.tvSelectText, "field 'tvSelectText'");
        view = (View) finder.findRequiredView(source, R.id.pbGvTimes, "field 'pbGvTimes'");
        target.pbGvTimes = (ProgressBar) finder.castView(view, R.id.pbGvTimes, "field 'pbGvTimes'");
        view = (View) finder.findRequiredView(source, R.id.llHeaderTimes, "field 'llHeaderTimes'");
        target.llHeaderTimes = (LinearLayout) finder.castView(view, R.id.llHeaderTimes, "field 'llHeaderTimes'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields that bind filled, so references to views do not outlive them.
        target.gvTimes = null;
        target.llDatePicker = null;
        target.tvDay = null;
        target.tvSelectText = null;
        target.pbGvTimes = null;
        target.llHeaderTimes = null;
    }

}
