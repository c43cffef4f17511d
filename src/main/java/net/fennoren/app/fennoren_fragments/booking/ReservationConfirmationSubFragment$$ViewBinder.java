/*
 * Copies eleven views from the reservation-confirmation layout into the fragment's package-visible
 * fields, and clears them again in unbind. bind resolves each id with findRequiredView, which
 * throws when the view is absent and quotes the field name in its message. castView then casts the
 * view to the field's declared type, for example the TextInputLayout used for the memo. unbind
 * nulls the same eleven fields, so the fragment releases its views.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class ReservationConfirmationSubFragment$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.booking.ReservationConfirmationSubFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair looks up one id and then assigns the field. A missing id stops binding there, and
    // the fields after it stay unset.
    view = finder.findRequiredView(source, R.id.tvConfirmationStartReservation, "field 'tvConfirmationStartReservation'");
    target.tvConfirmationStartReservation = finder.castView(view, R.id.tvConfirmationStartReservation, "field 'tvConfirmationStartReservation'");
    view = finder.findRequiredView(source, R.id.tvConfirmationEndReservation, "field 'tvConfirmationEndReservation'");
    target.tvConfirmationEndReservation = finder.castView(view, R.id.tvConfirmationEndReservation, "field 'tvConfirmationEndReservation'");
    view = finder.findRequiredView(source, R.id.ivCarPhoto, "field 'ivCarPhoto'");
    target.ivCarPhoto = finder.castView(view, R.id.ivCarPhoto, "field 'ivCarPhoto'");
    view = finder.findRequiredView(source, R.id.tvCarName, "field 'tvCarName'");
    target.tvCarName = finder.castView(view, R.id.tvCarName, "field 'tvCarName'");
    view = finder.findRequiredView(source, R.id.tvCarlocation, "field 'tvCarlocation'");
    target.tvCarlocation = finder.castView(view, R.id.tvCarlocation, "field 'tvCarlocation'");
    view = finder.findRequiredView(source, R.id.tvReservationDuration, "field 'tvReservationDuration'");
    target.tvReservationDuration = finder.castView(view, R.id.tvReservationDuration, "field 'tvReservationDuration'");
    view = finder.findRequiredView(source, R.id.tvReservationCost, "field 'tvReservationCost'");
    target.tvReservationCost = finder.castView(view, R.id.tvReservationCost, "field 'tvReservationCost'");
    view = finder.findRequiredView(source, R.id.pbReservationCost, "field 'pbReservationCost'");
    target.pbReservationCost = finder.castView(view, R.id.pbReservationCost, "field 'pbReservationCost'");
    view = finder.findRequiredView(source, R.id.tvVeichleAmenities, "field 'tvVeichleAmenities'");
    target.tvVeichleAmenities = finder.castView(view, R.id.tvVeichleAmenities, "field 'tvVeichleAmenities'");
    // The view with id tvNavigatorStart goes into the field tvBookingConfirm. Both the lookup and
    // the cast quote the field name, not the id.
    view = finder.findRequiredView(source, R.id.tvNavigatorStart, "field 'tvBookingConfirm'");
    target.tvBookingConfirm = finder.castView(view, R.id.tvNavigatorStart, "field 'tvBookingConfirm'");
    view = finder.findRequiredView(source, R.id.etMemo, "field 'etMemo'");
    target.etMemo = finder.castView(view, R.id.etMemo, "field 'etMemo'");
  }

  /**
   * Must clear every field that bind sets, the renamed tvBookingConfirm included.
   */
  @Override public void unbind(T target) {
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
