/*
 * Binds the five views that GasStationActivity annotates to its fields, looking each one up by
 * resource id. unbind clears those fields again.
 */
package net.fennoren.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GasStationActivity$$ViewBinder<T extends net.fennoren.app.GasStationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, using the message that names
    // the field. castView then converts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.tvGasStationName, "field 'tvGasStationName'");
    target.tvGasStationName = finder.castView(view, R.id.tvGasStationName, "field 'tvGasStationName'");
    view = finder.findRequiredView(source, R.id.tvGasStationLocation, "field 'tvGasStationLocation'");
    target.tvGasStationLocation = finder.castView(view, R.id.tvGasStationLocation, "field 'tvGasStationLocation'");
    view = finder.findRequiredView(source, R.id.ivGasStation, "field 'ivGasStation'");
    target.ivGasStation = finder.castView(view, R.id.ivGasStation, "field 'ivGasStation'");
    view = finder.findRequiredView(source, R.id.tvNavigateToGasStation, "field 'tvNavigateToGasStation'");
    target.tvNavigateToGasStation = finder.castView(view, R.id.tvNavigateToGasStation, "field 'tvNavigateToGasStation'");
    view = finder.findRequiredView(source, R.id.tvInsertFuel, "field 'tvInsertFuel'");
    target.tvInsertFuel = finder.castView(view, R.id.tvInsertFuel, "field 'tvInsertFuel'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields stops the activity from holding references to its views after unbinding.
    target.tvGasStationName = null;
    target.tvGasStationLocation = null;
    target.ivGasStation = null;
    target.tvNavigateToGasStation = null;
    target.tvInsertFuel = null;
  }
}
