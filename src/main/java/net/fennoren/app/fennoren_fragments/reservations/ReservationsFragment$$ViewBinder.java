/*
 * Looks up the tab strip and the pager in the fragment's inflated layout and stores them in its
 * fields. unbind nulls both so the fragment keeps no view references after its view goes away.
 */
package net.fennoren.app.fennoren_fragments.reservations;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import net.fennoren.app.R;
import net.fennoren.app.custom_ui_components.SlidingTabLayout;

public class ReservationsFragment$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.reservations.ReservationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the id is missing from the layout, and
    // castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.reservationResultPager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.reservationResultPager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.mTabs = null;
    target.mPager = null;
  }
}
