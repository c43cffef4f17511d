/*
 * Connects the locate button, the start and end address inputs and the start-navigation text view
 * of the navigator layout to the fragment's fields. bind looks up each view by id and casts it to
 * the field's type. A missing view, or one of another type, makes ButterKnife's finder throw with
 * the quoted field name in its message.
 */
package net.fennoren.app.fennoren_fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class NavigatorFragment$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.NavigatorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivLocateMe, "field 'ivLocateMe'");
    target.ivLocateMe = (ImageView) finder.castView(view, R.id.ivLocateMe, "field 'ivLocateMe'");
    view = finder.findRequiredView(source, R.id.etStartLocation, "field 'etStartLocation'");
    target.etStartLocation = (TextInputLayout) finder.castView(view, R.id.etStartLocation, "field 'etStartLocation'");
    view = finder.findRequiredView(source, R.id.etEndLocation, "field 'etEndLocation'");
    target.etEndLocation = (TextInputLayout) finder.castView(view, R.id.etEndLocation, "field 'etEndLocation'");
    view = finder.findRequiredView(source, R.id.tvNavigatorStart, "field 'tvNavigatorStart'");
    target.tvNavigatorStart = (TextView) finder.castView(view, R.id.tvNavigatorStart, "field 'tvNavigatorStart'");
  }

  /**
   * Clears the four fields so the fragment stops holding its views once they are released.
   */
  @Override public void unbind(T target) {
    target.ivLocateMe = null;
    target.etStartLocation = null;
    target.etEndLocation = null;
    target.tvNavigatorStart = null;
  }
}
