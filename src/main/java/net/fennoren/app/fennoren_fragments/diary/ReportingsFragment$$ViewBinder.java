/*
 * Connects ReportingsFragment's six annotated view fields to their layout views and clears them
 * again. bind finds each id in the source with findRequiredView and checks its type with castView,
 * passing the field name as the text for a failure. A layout missing any of the six ids therefore
 * fails at bind time rather than on first use. unbind sets all six fields back to null, so any use
 * of them after that sees null.
 */
package net.fennoren.app.fennoren_fragments.diary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class ReportingsFragment$$ViewBinder<T extends ReportingsFragment> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.rvReporting, "field 'rvReporting'");
		target.rvReporting = (RecyclerView) finder.castView(view, R.id.rvReporting, "field 'rvReporting'");
		view = (View) finder.findRequiredView(source, R.id.llWrapper, "field 'llWrapper'");
		target.llWrapper = (LinearLayout) finder.castView(view, R.id.llWrapper, "field 'llWrapper'");
		view = (View) finder.findRequiredView(source, R.id.rlProgress, "field 'rlProgress'");
		target.rlProgress = (RelativeLayout) finder.castView(view, R.id.rlProgress, "field 'rlProgress'");
		view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
		target.progressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'progressBar'");
		view = (View) finder.findRequiredView(source, R.id.tvNoResult, "field 'tvNoResult'");
		target.tvNoResult = (TextView) finder.castView(view, R.id.tvNoResult, "field 'tvNoResult'");
		view = (View) finder.findRequiredView(source, R.id.tvCheckReportings, "field 'tvCheckReportings'");
		target.tvCheckReportings = (TextView) finder.castView(view, R.id.tvCheckReportings, "field 'tvCheckReportings'");
	}

	@Override
	public void unbind(T target)
	{
		target.rvReporting = null;
		target.llWrapper = null;
		target.rlProgress = null;
		target.progressBar = null;
		target.tvNoResult = null;
		target.tvCheckReportings = null;
	}
}
