/*
 * Binds the result list and progress bar of CarResultSubFragmentSection by id, and fails when
 * either required view is absent. Unbind sets both fields back to null.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import net.fennoren.app.R;

// Generated code from Butter Knife. Do not modify!
public class CarResultSubFragmentSection$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.booking.CarResultSubFragmentSection> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvCarResult, "field 'rvCarResult'");
    // Each view is cast to its field's type, RecyclerView or ProgressBar.
    target.rvCarResult = finder.castView(view, R.id.rvCarResult, "field 'rvCarResult'");
    view = finder.findRequiredView(source, R.id.pbCarResult, "field 'pbCarResult'");
    target.pbCarResult = finder.castView(view, R.id.pbCarResult, "field 'pbCarResult'");
  }

  @Override public void unbind(T target) {
    target.rvCarResult = null;
    target.pbCarResult = null;
  }
}
