/*
 * Looks up the reservation list, the progress bar and the no-result text in a section's inflated
 * layout and assigns them to its fields. If any id is missing, binding fails with the quoted field
 * name. unbind nulls all three.
 */
package net.fennoren.app.fennoren_fragments.reservations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class ReservationsFragmentSection$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.reservations.ReservationsFragmentSection> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout id is rvFutureReservations, yet it fills rvReservations for both the future and
    // the past pages.
    view = finder.findRequiredView(source, R.id.rvFutureReservations, "field 'rvReservations'");
    target.rvReservations = finder.castView(view, R.id.rvFutureReservations, "field 'rvReservations'");
    view = finder.findRequiredView(source, R.id.pbReservations, "field 'pbReservations'");
    target.pbReservations = finder.castView(view, R.id.pbReservations, "field 'pbReservations'");
    view = finder.findRequiredView(source, R.id.tvNoResult, "field 'tvNoResult'");
    target.tvNoResult = finder.castView(view, R.id.tvNoResult, "field 'tvNoResult'");
  }

  @Override public void unbind(T target) {
    target.rvReservations = null;
    target.pbReservations = null;
    target.tvNoResult = null;
  }
}
