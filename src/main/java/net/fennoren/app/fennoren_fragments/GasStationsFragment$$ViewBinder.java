/*
 * Connects the three widgets of the gas station layout to the fragment's fields and clears them
 * again. bind finds each view by id in the source and casts it to the field's type. ButterKnife's
 * finder throws when a view is missing or has another type, and its message names the quoted
 * field.
 */
package net.fennoren.app.fennoren_fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class GasStationsFragment$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.GasStationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pbGasStation, "field 'pbGasStation'");
    target.pbGasStation = (ProgressBar) finder.castView(view, R.id.pbGasStation, "field 'pbGasStation'");
    view = finder.findRequiredView(source, R.id.rvGasStation, "field 'rvGasStation'");
    target.rvGasStation = (RecyclerView) finder.castView(view, R.id.rvGasStation, "field 'rvGasStation'");
    view = finder.findRequiredView(source, R.id.btRetry, "field 'btRetry'");
    target.btRetry = (Button) finder.castView(view, R.id.btRetry, "field 'btRetry'");
  }

  /**
   * Nulls the fields so the fragment no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.pbGasStation = null;
    target.rvGasStation = null;
    target.btRetry = null;
  }
}
