/*
 * Copies seven views from the date-time picker's inflated layout into the fragment's
 * package-visible fields, and clears those fields again. bind resolves each id with
 * findRequiredView, which throws if the view is missing and names the quoted field in the message.
 * castView then casts the view to the field's declared type. unbind sets the same seven fields to
 * null, so the fragment holds no views after its layout is torn down.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class DateTimePickerSubFragment$$ViewBinder<T extends net.fennoren.app.fennoren_fragments.booking.DateTimePickerSubFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is independent, so their order does not matter. A missing id stops binding at that
   * id, and any field after it stays unset.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gvTimes, "field 'gvTimes'");
    target.gvTimes = finder.castView(view, R.id.gvTimes, "field 'gvTimes'");
    view = finder.findRequiredView(source, R.id.llDatePicker, "field 'llDatePicker'");
    target.llDatePicker = finder.castView(view, R.id.llDatePicker, "field 'llDatePicker'");
    view = finder.findRequiredView(source, R.id.llHeaderTimes, "field 'llHeaderTimes'");
    target.llHeaderTimes = finder.castView(view, R.id.llHeaderTimes, "field 'llHeaderTimes'");
    view = finder.findRequiredView(source, R.id.tvDay, "field 'tvDay'");
    target.tvDay = finder.castView(view, R.id.tvDay, "field 'tvDay'");
    view = finder.findRequiredView(source, R.id.tvSelectText, "field 'tvSelectText'");
    target.tvSelectText = finder.castView(view, R.id.tvSelectText, "field 'tvSelectText'");
    view = finder.findRequiredView(source, R.id.tvBookingBack, "field 'tvBookingBack'");
    target.tvBookingBack = finder.castView(view, R.id.tvBookingBack, "field 'tvBookingBack'");
    view = finder.findRequiredView(source, R.id.tvBookingNext, "field 'tvBookingNext'");
    target.tvBookingNext = finder.castView(view, R.id.tvBookingNext, "field 'tvBookingNext'");
  }

  /**
   * Must mirror bind field for field. A field bound but not cleared here would keep its view
   * reachable.
   */
  @Override public void unbind(T target) {
    target.gvTimes = null;
    target.llDatePicker = null;
    target.llHeaderTimes = null;
    target.tvDay = null;
    target.tvSelectText = null;
    target.tvBookingBack = null;
    target.tvBookingNext = null;
  }
}
