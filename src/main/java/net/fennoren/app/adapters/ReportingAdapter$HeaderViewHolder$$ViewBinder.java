/*
 * Binds a HeaderViewHolder's template image and frame layout by id, failing in findRequiredView if
 * either is absent, and casts each to its field's type. unbind nulls both so the holder drops
 * them.
 */
package net.fennoren.app.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import net.fennoren.app.R;

public class ReportingAdapter$HeaderViewHolder$$ViewBinder<T extends ReportingAdapter.HeaderViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivReportingFrame, "field 'ivReportingFrame'");
    target.ivReportingFrame = finder.castView(view, R.id.ivReportingFrame, "field 'ivReportingFrame'");
    view = finder.findRequiredView(source, R.id.ivReportingTemplate, "field 'ivReportingTemplate'");
    target.ivReportingTemplate = finder.castView(view, R.id.ivReportingTemplate, "field 'ivReportingTemplate'");
  }

  @Override public void unbind(T target) {
    target.ivReportingFrame = null;
    target.ivReportingTemplate = null;
  }
}
