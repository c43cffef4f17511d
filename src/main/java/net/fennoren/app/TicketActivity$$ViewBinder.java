/*
 * Connects each view field of the ticket screen to its view in the layout, and releases them
 * again. bind looks up every id on the given source through the finder. findRequiredView fails
 * when a view is absent, and castView then converts the view to the field's type. The quoted text
 * names the field in any error. unbind sets the same eleven fields back to null, so both methods
 * have to change together when a field is added or removed.
 */
package net.fennoren.app;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TicketActivity$$ViewBinder<T extends TicketActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.navigation_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.ivDeleteImage, "field 'ivDeleteImage'");
    target.ivDeleteImage = finder.castView(view, R.id.ivDeleteImage, "field 'ivDeleteImage'");
    // The layout id and the field name differ here. The message string carries the field name,
    // ivPhoto.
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
    view = finder.findRequiredView(source, R.id.etDescription, "field 'etDescription'");
    target.etDescription = finder.castView(view, R.id.etDescription, "field 'etDescription'");
    view = finder.findRequiredView(source, R.id.etLocation, "field 'etLocation'");
    target.etLocation = finder.castView(view, R.id.etLocation, "field 'etLocation'");
    view = finder.findRequiredView(source, R.id.sIssueType, "field 'sIssueType'");
    target.sIssueType = finder.castView(view, R.id.sIssueType, "field 'sIssueType'");
    view = finder.findRequiredView(source, R.id.ivLocateMe, "field 'ivLocateMe'");
    target.ivLocateMe = finder.castView(view, R.id.ivLocateMe, "field 'ivLocateMe'");
  }

  /**
   * Drops the activity's references to its views. It clears exactly the fields that bind set.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.ivDeleteImage = null;
    target.ivPhoto = null;
    target.tvSetPhoto = null;
    target.tvConfirm = null;
    target.tvImageName = null;
    target.rlImage = null;
    target.etDescription = null;
    target.etLocation = null;
    target.sIssueType = null;
    target.ivLocateMe = null;
  }
}
