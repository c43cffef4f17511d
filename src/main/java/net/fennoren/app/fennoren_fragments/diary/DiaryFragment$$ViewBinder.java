/*
 * Connects DiaryFragment's four annotated view fields to their layout views and clears them again.
 * bind looks each id up in the source with findRequiredView, then castView checks the view against
 * the field's type; the quoted field name is the text used if a view is absent or of the wrong
 * type. unbind sets the same four fields to null, so any later use of them sees null.
 */
package net.fennoren.app.fennoren_fragments.diary;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import net.fennoren.app.R;
import net.fennoren.app.custom_ui_components.SlidingTabLayout;

public class DiaryFragment$$ViewBinder<T extends DiaryFragment> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
		target.mTabs = (SlidingTabLayout) finder.castView(view, R.id.tabs, "field 'mTabs'");
		view = (View) finder.findRequiredView(source, R.id.diaryPager, "field 'mPager'");
		target.mPager = (ViewPager) finder.castView(view, R.id.diaryPager, "field 'mPager'");
		view = (View) finder.findRequiredView(source, R.id.rlInCarNotAvviable, "field 'rlInCarNotAvviable'");
		target.rlInCarNotAvviable = (RelativeLayout) finder.castView(view, R.id.rlInCarNotAvviable, "field 'rlInCarNotAvviable'");
		view = (View) finder.findRequiredView(source, R.id.FABdiary, "field 'FABdiary'");
		target.FABdiary = (FloatingActionButton) finder.castView(view, R.id.FABdiary, "field 'FABdiary'");
	}

	@Override
	public void unbind(T target)
	{
		target.mTabs = null;
		target.mPager = null;
		target.rlInCarNotAvviable = null;
		target.FABdiary = null;
	}
}
