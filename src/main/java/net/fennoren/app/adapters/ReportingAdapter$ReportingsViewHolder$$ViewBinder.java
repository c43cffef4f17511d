/*
 * Binds a ReportingsViewHolder's five views: id, date and description text, logo image and
 * background layout. Each is looked up by id in source and cast to its field's type, and
 * findRequiredView fails with the field's description when a view is absent. unbind nulls all
 * five.
 */
package net.fennoren.app.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import net.fennoren.app.R;

public class ReportingAdapter$ReportingsViewHolder$$ViewBinder<T extends ReportingAdapter.ReportingsViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvReportingID, "field 'tvReportingID'");
    target.tvReportingID = finder.castView(view, R.id.tvReportingID, "field 'tvReportingID'");
    view = finder.findRequiredView(source, R.id.tvReportingDate, "field 'tvReportingDate'");
    target.tvReportingDate = finder.castView(view, R.id.tvReportingDate, "field 'tvReportingDate'");
    view = finder.findRequiredView(source, R.id.tvReportingDesc, "field 'tvReportingDesc'");
    target.tvReportingDesc = finder.castView(view, R.id.tvReportingDesc, "field 'tvReportingDesc'");
    view = finder.findRequiredView(source, R.id.ivReportingLogo, "field 'ivReportingLogo'");
    target.ivReportingLogo = finder.castView(view, R.id.ivReportingLogo, "field 'ivReportingLogo'");
    view = finder.findRequiredView(source, R.id.llBackground, "field 'llBackground'");
    target.llBackground = finder.castView(view, R.id.llBackground, "field 'llBackground'");
  }

  /**
   * Clears exactly the fields bind sets, so the holder releases every bound view.
   */
  @Override public void unbind(T target) {
    target.tvReportingID = null;
    target.tvReportingDate = null;
    target.tvReportingDesc = null;
    target.ivReportingLogo = null;
    target.llBackground = null;
  }
}
