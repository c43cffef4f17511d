/*
 * Fills a GasStationViewHolder's four view fields from a row. bind finds each view by id in
 * source, with findRequiredView failing with the field's description if the id is absent, and
 * casts it to the field's type. unbind sets the same four fields back to null.
 */
package net.fennoren.app.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import net.fennoren.app.R;

public class GasStationAdapter$GasStationViewHolder$$ViewBinder<T extends GasStationAdapter.GasStationViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llGasStationWrapper, "field 'llGasStationWrapper'");
    target.llGasStationWrapper = finder.castView(view, R.id.llGasStationWrapper, "field 'llGasStationWrapper'");
    view = finder.findRequiredView(source, R.id.ivGasStation, "field 'ivGasStation'");
    target.ivGasStation = finder.castView(view, R.id.ivGasStation, "field 'ivGasStation'");
    view = finder.findRequiredView(source, R.id.tvGasStationLocation, "field 'tvGasStationLocation'");
    target.tvGasStationLocation = finder.castView(view, R.id.tvGasStationLocation, "field 'tvGasStationLocation'");
    view = finder.findRequiredView(source, R.id.tvGasStationName, "field 'tvGasStationName'");
    target.tvGasStationName = finder.castView(view, R.id.tvGasStationName, "field 'tvGasStationName'");
  }

  /**
   * Must clear exactly the fields bind sets, so the holder keeps no view after unbinding.
   */
  @Override public void unbind(T target) {
    target.llGasStationWrapper = null;
    target.ivGasStation = null;
    target.tvGasStationLocation = null;
    target.tvGasStationName = null;
  }
}
