/*
 * Copies the views of the quick-booking confirmation layout into the package-private fields of a
 * ConfirmQuickBookingDialog or subclass, and clears them again. bind looks up each id in the
 * source view through the ButterKnife Finder and then casts it to the field's type. unbind sets
 * the same eleven fields back to null, so the dialog stops holding views once they are torn down.
 * The field list here has to stay in step with the @Bind fields of the dialog.
 */
package net.fennoren.app.dialogs;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class ConfirmQuickBookingDialog$$ViewBinder<T extends ConfirmQuickBookingDialog>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tvConfirmationStartReservation, "field 'tvConfirmationStartReservation'");
        target.tvConfirmationStartReservation = (TextView) finder.castView(view, R.id.tvConfirmationStartReservation, "field 'tvConfirmationStartReservation'");
        view = (View) finder.findRequiredView(source, R.id.tvConfirmationEndReservation, "field 'tvConfirmationEndReservation'");
        target.tvConfirmationEndReservation = (TextView) finder.castView(view, R.id.tvConfirmationEndReservation, "field 'tvConfirmationEndReservation'");
        view = (View) finder.findRequiredView(source, R.id.ivCarPhoto, "field 'ivCarPhoto'");
        target.ivCarPhoto = (ImageView) finder.castView(view, R.id.ivCarPhoto, "field 'ivCarPhoto'");
        view = (View) finder.findRequiredView(source, R.id.tvCarName, "field 'tvCarName'");
        target.tvCarName = (TextView) finder.castView(view, R.id.tvCarName, "field 'tvCarName'");
        view = (View) finder.findRequiredView(source, R.id.tvCarlocation, "field 'tvCarlocation'");
        target.tvCarlocation = (TextView) finder.castView(view, R.id.tvCarlocation, "field 'tvCarlocation'");
        view = (View) finder.findRequiredView(source, R.id.tvReservationDuration, "field 'tvReservationDuration'");
        target.tvReservationDuration = (TextView) finder.castView(view, R.id.tvReservationDuration, "field 'tvReservationDuration'");
        view = (View) finder.findRequiredView(source, R.id.tvReservationCost, "field 'tvReservationCost'");
        target.tvReservationCost = (TextView) finder.castView(view, R.id.tvReservationCost, "field 'tvReservationCost'");
        view = (View) finder.findRequiredView(source, R.id.pbReservationCost, "field 'pbReservationCost'");
        target.pbReservationCost = (ProgressBar) finder.castView(view, R.id.pbReservationCost, "field 'pbReservationCost'");
        view = (View) finder.findRequiredView(source, R.id.tvVeichleAmenities, "field 'tvVeichleAmenities'");
        target.tvVeichleAmenities = (TextView) finder.castView(view, R.id.tvVeichleAmenities, "field 'tvVeichleAmenities'");
        // The confirm view is looked up under the tvNavigatorStart id, while the field and the
        // error text use the name tvBookingConfirm; both must change together with the dialog's
        // @Bind on that field.
        view = (View) finder.findRequiredView(source, R.id.tvNavigatorStart, "field 'tvBookingConfirm'");
        target.tvBookingConfirm = (TextView) finder.castView(view, R.id.tvNavigatorStart, "field 'tvBookingConfirm'");
        view = (View) finder.findRequiredView(source, R.id.etMemo, "field 'etMemo'");
        // etMemo holds the TextInputLayout wrapper, not the text box, and the dialog reaches the
        // typed text through getEditText().
        target.etMemo = (TextInputLayout) finder.castView(view, R.id.etMemo, "field 'etMemo'");
    }

    @Override
    public void unbind(final T target) {
        target.tvConfirmationStartReservation = null;
        target.tvConfirmationEndReservation = null;
        target.ivCarPhoto = null;
        target.tvCarName = null;
        target.tvCarlocation = null;
        target.tvReservationDuration = null;
        target.tvReservationCost = null;
        target.pbReservationCost = null;
        target.tvVeichleAmenities = null;
        target.tvBookingConfirm = null;
        target.etMemo = null;
    }
}
