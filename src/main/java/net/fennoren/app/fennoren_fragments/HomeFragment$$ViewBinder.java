/*
 * Connects the view fields of HomeFragment to the views of an inflated layout through
 * ButterKnife's Finder, and later clears those same fields. bind walks a fixed list of view ids;
 * for each one it looks the view up in source with findRequiredView, then casts it with castView
 * and stores it in the matching field on target. unbind sets every field that bind filled back to
 * null. The quoted description passed with each call names the field and is used by the Finder in
 * its error message when a lookup or cast fails.
 */
package net.fennoren.app.fennoren_fragments;

import android.view.View;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class HomeFragment$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.HomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root View handed to ButterKnife.bind(this, view) in HomeFragment.onCreateView.
   * Every id below must exist in that layout: findRequiredView fails on a missing id rather than
   * leaving the field null, so a field can't be silently skipped here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single local is reused for every lookup. Each findRequiredView result is consumed by the
    // castView call right after it, before the local is overwritten.
    view = finder.findRequiredView(source, R.id.circularSeekBar, "field 'seekbar'");
    // castView casts to the declared type of the receiving field, so a layout view of the wrong
    // class fails here with the field description rather than later in the fragment.
    target.seekbar = finder.castView(view, R.id.circularSeekBar, "field 'seekbar'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tvTimeRange, "field 'tvTimeRange'");
    target.tvTimeRange = finder.castView(view, R.id.tvTimeRange, "field 'tvTimeRange'");
    view = finder.findRequiredView(source, R.id.etTripName, "field 'etTripName'");
    target.etTripName = finder.castView(view, R.id.etTripName, "field 'etTripName'");
    view = finder.findRequiredView(source, R.id.llQuickBooking, "field 'llQuickBooking'");
    target.llQuickBooking = finder.castView(view, R.id.llQuickBooking, "field 'llQuickBooking'");
    view = finder.findRequiredView(source, R.id.llActiveReservation, "field 'llActiveReservation'");
    target.llActiveReservation = finder.castView(view, R.id.llActiveReservation, "field 'llActiveReservation'");
    view = finder.findRequiredView(source, R.id.llReservations, "field 'llReservations'");
    target.llReservations = finder.castView(view, R.id.llReservations, "field 'llReservations'");
    view = finder.findRequiredView(source, R.id.tvReservations, "field 'tvReservations'");
    target.tvReservations = finder.castView(view, R.id.tvReservations, "field 'tvReservations'");
    view = finder.findRequiredView(source, R.id.pbReservations, "field 'pbReservations'");
    target.pbReservations = finder.castView(view, R.id.pbReservations, "field 'pbReservations'");
    view = finder.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.pbLoading, "field 'pbLoading'");
    // The layout id svHome feeds the field svReservations. The description string follows the
    // field name, so error messages name svReservations, not the id.
    view = finder.findRequiredView(source, R.id.svHome, "field 'svReservations'");
    target.svReservations = finder.castView(view, R.id.svHome, "field 'svReservations'");
    // llNewUser is declared as a RelativeLayout in the fragment, and the cast follows that
    // declaration.
    view = finder.findRequiredView(source, R.id.llNewUser, "field 'llNewUser'");
    target.llNewUser = finder.castView(view, R.id.llNewUser, "field 'llNewUser'");
    view = finder.findRequiredView(source, R.id.llMessages, "field 'llMessages'");
    target.llMessages = finder.castView(view, R.id.llMessages, "field 'llMessages'");
    view = finder.findRequiredView(source, R.id.ivCarBooking, "field 'ivCarBooking'");
    target.ivCarBooking = finder.castView(view, R.id.ivCarBooking, "field 'ivCarBooking'");
    view = finder.findRequiredView(source, R.id.tvCarNameBooking, "field 'tvCarNameBooking'");
    target.tvCarNameBooking = finder.castView(view, R.id.tvCarNameBooking, "field 'tvCarNameBooking'");
    view = finder.findRequiredView(source, R.id.tvCarLocationBooking, "field 'tvCarLocationBooking'");
    target.tvCarLocationBooking = finder.castView(view, R.id.tvCarLocationBooking, "field 'tvCarLocationBooking'");
    view = finder.findRequiredView(source, R.id.tvBookNow, "field 'tvBookNow'");
    target.tvBookNow = finder.castView(view, R.id.tvBookNow, "field 'tvBookNow'");
    view = finder.findRequiredView(source, R.id.tvOtherAutos, "field 'tvOtherAutos'");
    target.tvOtherAutos = finder.castView(view, R.id.tvOtherAutos, "field 'tvOtherAutos'");
    view = finder.findRequiredView(source, R.id.ivCarPhoto, "field 'ivCarPhoto'");
    target.ivCarPhoto = finder.castView(view, R.id.ivCarPhoto, "field 'ivCarPhoto'");
    view = finder.findRequiredView(source, R.id.tvCarName, "field 'tvCarName'");
    target.tvCarName = finder.castView(view, R.id.tvCarName, "field 'tvCarName'");
    view = finder.findRequiredView(source, R.id.tvCarlocation, "field 'tvCarlocation'");
    target.tvCarlocation = finder.castView(view, R.id.tvCarlocation, "field 'tvCarlocation'");
    view = finder.findRequiredView(source, R.id.tvEndActiveReservation, "field 'tvEndActiveReservation'");
    target.tvEndActiveReservation = finder.castView(view, R.id.tvEndActiveReservation, "field 'tvEndActiveReservation'");
    view = finder.findRequiredView(source, R.id.tvExtendActiveReservation, "field 'tvExtendActiveReservation'");
    target.tvExtendActiveReservation = finder.castView(view, R.id.tvExtendActiveReservation, "field 'tvExtendActiveReservation'");
    view = finder.findRequiredView(source, R.id.tvSearchVeichlesNewuser, "field 'tvSearchVeichlesNewuser'");
    target.tvSearchVeichlesNewuser = finder.castView(view, R.id.tvSearchVeichlesNewuser, "field 'tvSearchVeichlesNewuser'");
    view = finder.findRequiredView(source, R.id.llCarBooking, "field 'llCarBooking'");
    target.llCarBooking = finder.castView(view, R.id.llCarBooking, "field 'llCarBooking'");
    // The binding order here does not follow the declaration order in HomeFragment and carries no
    // meaning. Each pair depends only on its own id.
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  /**
   * Nulls the same fields in the same order bind set them, dropping the fragment's references to
   * the old view tree. Any field added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.seekbar = null;
    target.tvTime = null;
    target.tvTimeRange = null;
    target.etTripName = null;
    target.llQuickBooking = null;
    target.llActiveReservation = null;
    target.llReservations = null;
    target.tvReservations = null;
    target.pbReservations = null;
    target.pbLoading = null;
    target.svReservations = null;
    target.llNewUser = null;
    target.llMessages = null;
    target.ivCarBooking = null;
    target.tvCarNameBooking = null;
    target.tvCarLocationBooking = null;
    target.tvBookNow = null;
    target.tvOtherAutos = null;
    target.ivCarPhoto = null;
    target.tvCarName = null;
    target.tvCarlocation = null;
    target.tvEndActiveReservation = null;
    target.tvExtendActiveReservation = null;
    target.tvSearchVeichlesNewuser = null;
    target.llCarBooking = null;
    target.swipeContainer = null;
  }
}
