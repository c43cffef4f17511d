/*
 * Binds the two date labels, the tab strip and the pager of CarResultSubFragment from the inflated
 * view, and fails if any required view id is missing. Unbind clears those fields again.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;
import net.fennoren.app.custom_ui_components.SlidingTabLayout;

// Generated code from Butter Knife. Do not modify!
public class CarResultSubFragment$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.booking.CarResultSubFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvCarResultEndReservation, "field 'tvCarResultEndReservation'");
    // castView casts the found view to the field's declared type, so a layout whose id points to a
    // view of another type fails here.
    target.tvCarResultEndReservation = finder.castView(view, R.id.tvCarResultEndReservation, "field 'tvCarResultEndReservation'");
    view = finder.findRequiredView(source, R.id.tvCarResultStartReservation, "field 'tvCarResultStartReservation'");
    target.tvCarResultStartReservation = finder.castView(view, R.id.tvCarResultStartReservation, "field 'tvCarResultStartReservation'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.carResultsPager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.carResultsPager, "field 'mPager'");
  }

  /**
   * Drops the view references, so the fragment no longer holds views from the layout after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.tvCarResultEndReservation = null;
    target.tvCarResultStartReservation = null;
    target.mTabs = null;
    target.mPager = null;
  }
}
