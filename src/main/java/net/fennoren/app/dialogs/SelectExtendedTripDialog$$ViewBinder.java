/*
 * Binds the six view fields of SelectExtendedTripDialog to views found by id in the inflated
 * layout, and releases them again. bind looks up each id as a required view, so a layout that
 * lacks one of them stops binding at that id instead of leaving its field null. unbind sets the
 * same six fields back to null.
 */
package net.fennoren.app.dialogs;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class SelectExtendedTripDialog$$ViewBinder<T extends SelectExtendedTripDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object passed to ButterKnife.bind. castView converts each found view to the type
   * of its field, so an id that points at a view of another class is rejected at this step.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gvTimes, "field 'gvTimes'");
    target.gvTimes = finder.castView(view, R.id.gvTimes, "field 'gvTimes'");
    view = finder.findRequiredView(source, R.id.llDatePicker, "field 'llDatePicker'");
    target.llDatePicker = finder.castView(view, R.id.llDatePicker, "field 'llDatePicker'");
    view = finder.findRequiredView(source, R.id.tvDay, "field 'tvDay'");
    target.tvDay = finder.castView(view, R.id.tvDay, "field 'tvDay'");
    view = finder.findRequiredView(source, R.id.tvSelectText, "field 'tvSelectText'");
    target.tvSelectText = finder.castView(view, R.id.tvSelectText, "field 'tvSelectText'");
    view = finder.findRequiredView(source, R.id.pbGvTimes, "field 'pbGvTimes'");
    target.pbGvTimes = finder.castView(view, R.id.pbGvTimes, "field 'pbGvTimes'");
    view = finder.findRequiredView(source, R.id.llHeaderTimes, "field 'llHeaderTimes'");
    target.llHeaderTimes = finder.castView(view, R.id.llHeaderTimes, "field 'llHeaderTimes'");
  }

  /**
   * Clears exactly the fields that bind assigned, so a target kept after its view is gone holds no
   * views.
   */
  @Override public void unbind(T target) {
    target.gvTimes = null;
    target.llDatePicker = null;
    target.tvDay = null;
    target.tvSelectText = null;
    target.pbGvTimes = null;
    target.llHeaderTimes = null;
  }
}
