/*
 * Connects each view field of a ReservationActivity to the view with the matching resource id, and
 * clears those fields again. bind looks up every id in the given source with findRequiredView,
 * then castView converts the found view to the field's declared type before assigning it. unbind
 * sets the same sixteen fields back to null. ButterKnife.bind(this) in ReservationActivity runs
 * after setContentView, because these lookups need the inflated layout to exist.
 */
package net.fennoren.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The type parameter lets one binder serve ReservationActivity or any subclass, since it only
 * touches fields declared on ReservationActivity.
 */
public class ReservationActivity$$ViewBinder<T extends ReservationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in. Each lookup carries the field name as text, so
   * a failure message says which field had no view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup makes binding fail here when the layout lacks this id, rather than leaving
    // the field null for later code to trip over.
    view = finder.findRequiredView(source, R.id.tvReservationStartReservation, "field 'tvReservationStartReservation'");
    // castView checks the view's class against the field type. For example, an ImageView under an
    // id whose field is a TextView fails here, with the field name in the message.
    target.tvReservationStartReservation = finder.castView(view, R.id.tvReservationStartReservation, "field 'tvReservationStartReservation'");
    view = finder.findRequiredView(source, R.id.tvReservationEndReservation, "field 'tvReservationEndReservation'");
    target.tvReservationEndReservation = finder.castView(view, R.id.tvReservationEndReservation, "field 'tvReservationEndReservation'");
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
    view = finder.findRequiredView(source, R.id.tvReservationMemo, "field 'tvReservationMemo'");
    target.tvReservationMemo = finder.castView(view, R.id.tvReservationMemo, "field 'tvReservationMemo'");
    view = finder.findRequiredView(source, R.id.tvVeichleAmenities, "field 'tvVeichleAmenities'");
    target.tvVeichleAmenities = finder.castView(view, R.id.tvVeichleAmenities, "field 'tvVeichleAmenities'");
    view = finder.findRequiredView(source, R.id.rlFutureReservationOperations, "field 'rlFutureReservationOperations'");
    target.rlFutureReservationOperations = finder.castView(view, R.id.rlFutureReservationOperations, "field 'rlFutureReservationOperations'");
    view = finder.findRequiredView(source, R.id.rlReservationConfirmation, "field 'rlReservationConfirmation'");
    target.rlReservationConfirmation = finder.castView(view, R.id.rlReservationConfirmation, "field 'rlReservationConfirmation'");
    view = finder.findRequiredView(source, R.id.pbUpdatingReservationCost, "field 'pbUpdatingReservationCost'");
    target.pbUpdatingReservationCost = finder.castView(view, R.id.pbUpdatingReservationCost, "field 'pbUpdatingReservationCost'");
    view = finder.findRequiredView(source, R.id.tvEditReservation, "field 'tvEditReservation'");
    target.tvEditReservation = finder.castView(view, R.id.tvEditReservation, "field 'tvEditReservation'");
    view = finder.findRequiredView(source, R.id.tvDeleteReservation, "field 'tvDeleteReservation'");
    target.tvDeleteReservation = finder.castView(view, R.id.tvDeleteReservation, "field 'tvDeleteReservation'");
    view = finder.findRequiredView(source, R.id.tvUndoEdit, "field 'tvUndoEdit'");
    target.tvUndoEdit = finder.castView(view, R.id.tvUndoEdit, "field 'tvUndoEdit'");
    view = finder.findRequiredView(source, R.id.tvConfirmEdit, "field 'tvConfirmEdit'");
    target.tvConfirmEdit = finder.castView(view, R.id.tvConfirmEdit, "field 'tvConfirmEdit'");
  }

  /**
   * Dropping the references lets the views be collected after teardown. From this point on, any
   * use of these fields in the activity meets null.
   */
  @Override public void unbind(T target) {
    target.tvReservationStartReservation = null;
    target.tvReservationEndReservation = null;
    target.ivCarPhoto = null;
    target.tvCarName = null;
    target.tvCarlocation = null;
    target.tvReservationDuration = null;
    target.tvReservationCost = null;
    target.tvReservationMemo = null;
    target.tvVeichleAmenities = null;
    target.rlFutureReservationOperations = null;
    target.rlReservationConfirmation = null;
    target.pbUpdatingReservationCost = null;
    target.tvEditReservation = null;
    target.tvDeleteReservation = null;
    target.tvUndoEdit = null;
    target.tvConfirmEdit = null;
  }
}
