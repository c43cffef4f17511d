/*
 * Copies four views from the bound source into a SplashActivity's fields, and clears them again on
 * unbind. bind looks each id up with findRequiredView and then casts it to the field's type with
 * castView, passing the quoted field name along with each id.
 */
package net.fennoren.app;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SplashActivity$$ViewBinder<T extends net.fennoren.app.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvForgotSomething, "field 'tvForgotSomething'");
    target.tvForgotSomething = finder.castView(view, R.id.tvForgotSomething, "field 'tvForgotSomething'");
    view = finder.findRequiredView(source, R.id.tvLogin, "field 'tvLogin'");
    target.tvLogin = finder.castView(view, R.id.tvLogin, "field 'tvLogin'");
    view = finder.findRequiredView(source, R.id.etUser_id, "field 'etUser_id'");
    target.etUser_id = finder.castView(view, R.id.etUser_id, "field 'etUser_id'");
    view = finder.findRequiredView(source, R.id.etUser_password, "field 'etUser_password'");
    target.etUser_password = finder.castView(view, R.id.etUser_password, "field 'etUser_password'");
  }

  /**
   * Sets the same four fields that bind filled to null, so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.tvForgotSomething = null;
    target.tvLogin = null;
    target.etUser_id = null;
    target.etUser_password = null;
  }
}
