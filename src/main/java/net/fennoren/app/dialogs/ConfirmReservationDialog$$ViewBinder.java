/*
 * Binds the six views of the reservation-confirmed layout to the fields of a
 * ConfirmReservationDialog and releases them. ButterKnife.bind(this, view) in the dialog reaches
 * this class through the dialog's class name with the $$ViewBinder suffix, so this class has to
 * keep that name and package.
 */
package net.fennoren.app.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class ConfirmReservationDialog$$ViewBinder<T extends ConfirmReservationDialog>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tvOpenMaps, "field 'tvOpenMaps'");
        target.tvOpenMaps = (TextView) finder.castView(view, R.id.tvOpenMaps, "field 'tvOpenMaps'");
        view = (View) finder.findRequiredView(source, R.id.tvGoToHome, "field 'tvGoToHome'");
        target.tvGoToHome = (TextView) finder.castView(view, R.id.tvGoToHome, "field 'tvGoToHome'");
        view = (View) finder.findRequiredView(source, R.id.tvConfirmationCarName, "field 'tvConfirmationCarName'");
        target.tvConfirmationCarName = (TextView) finder.castView(view, R.id.tvConfirmationCarName, "field 'tvConfirmationCarName'");
        view = (View) finder.findRequiredView(source, R.id.tvConfirmationStackLocation, "field 'tvConfirmationStackLocation'");
        target.tvConfirmationStackLocation = (TextView) finder.castView(view, R.id.tvConfirmationStackLocation, "field 'tvConfirmationStackLocation'");
        view = (View) finder.findRequiredView(source, R.id.tvConfirmationStartDate, "field 'tvConfirmationStartDate'");
        target.tvConfirmationStartDate = (TextView) finder.castView(view, R.id.tvConfirmationStartDate, "field 'tvConfirmationStartDate'");
        view = (View) finder.findRequiredView(source, R.id.tvConfirmationEndDate, "field 'tvConfirmationEndDate'");
        target.tvConfirmationEndDate = (TextView) finder.castView(view, R.id.tvConfirmationEndDate, "field 'tvConfirmationEndDate'");
    }

    @Override
    public void unbind(final T target) {
        target.tvOpenMaps = null;
        target.tvGoToHome = null;
        target.tvConfirmationCarName = null;
        target.tvConfirmationStackLocation = null;
        target.tvConfirmationStartDate = null;
        target.tvConfirmationEndDate = null;
    }
}
