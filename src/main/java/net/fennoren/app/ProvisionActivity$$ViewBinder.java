/*
 * Copies the thirteen views that ProvisionActivity's layout provides into the activity's matching
 * fields, and later clears them. The activity calls ButterKnife.bind(this) after setContentView,
 * which leads to bind here with the activity as both target and source. unbind is the reverse step
 * and leaves every field null. Each field is first found by its resource id, then cast to the
 * field's declared type, so a missing view or a view of the wrong type stops binding at that
 * field.
 */
package net.fennoren.app;

import android.view.View;

public class ProvisionActivity$$ViewBinder<T extends net.fennoren.app.ProvisionActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Looks each view up in source and assigns it to target. The quoted text only names the field in
   * the error raised when a view is absent or its cast fails.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.navigation_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tvGasStationName, "field 'tvGasStationName'");
    target.tvGasStationName = finder.castView(view, R.id.tvGasStationName, "field 'tvGasStationName'");
    view = finder.findRequiredView(source, R.id.tvGasStationLocation, "field 'tvGasStationLocation'");
    target.tvGasStationLocation = finder.castView(view, R.id.tvGasStationLocation, "field 'tvGasStationLocation'");
    view = finder.findRequiredView(source, R.id.ivDeleteImage, "field 'ivDeleteImage'");
    target.ivDeleteImage = finder.castView(view, R.id.ivDeleteImage, "field 'ivDeleteImage'");
    view = finder.findRequiredView(source, R.id.ivGasStation, "field 'ivGasStation'");
    target.ivGasStation = finder.castView(view, R.id.ivGasStation, "field 'ivGasStation'");
    // The id and the field name differ here: the view with id ivReceipt fills the field ivPhoto.
    view = finder.findRequiredView(source, R.id.ivReceipt, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivReceipt, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvSetPhoto, "field 'tvSetPhoto'");
    target.tvSetPhoto = finder.castView(view, R.id.tvSetPhoto, "field 'tvSetPhoto'");
    view = finder.findRequiredView(source, R.id.tvConfirm, "field 'tvConfirm'");
    target.tvConfirm = finder.castView(view, R.id.tvConfirm, "field 'tvConfirm'");
    view = finder.findRequiredView(source, R.id.tvImageName, "field 'tvImageName'");
    target.tvImageName = finder.castView(view, R.id.tvImageName, "field 'tvImageName'");
    view = finder.findRequiredView(source, R.id.rlImage, "field 'rlImage'");
    target.rlImage = finder.castView(view, R.id.rlImage, "field 'rlImage'");
    view = finder.findRequiredView(source, R.id.etLiters, "field 'etLiters'");
    target.etLiters = finder.castView(view, R.id.etLiters, "field 'etLiters'");
    view = finder.findRequiredView(source, R.id.etMoney, "field 'etMoney'");
    target.etMoney = finder.castView(view, R.id.etMoney, "field 'etMoney'");
    view = finder.findRequiredView(source, R.id.sFuelType, "field 'sFuelType'");
    target.sFuelType = finder.castView(view, R.id.sFuelType, "field 'sFuelType'");
  }

  /**
   * Nulls the same thirteen fields that bind set, so the target no longer holds the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tvGasStationName = null;
    target.tvGasStationLocation = null;
    target.ivDeleteImage = null;
    target.ivGasStation = null;
    target.ivPhoto = null;
    target.tvSetPhoto = null;
    target.tvConfirm = null;
    target.tvImageName = null;
    target.rlImage = null;
    target.etLiters = null;
    target.etMoney = null;
    target.sFuelType = null;
  }
}
