/*
 * Looks up the four login widgets in the source view by resource ID and stores each one, cast to
 * its field type, on the DeanLogin target; unbind sets the same four fields back to null.
 */
package org.norveria.dean;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

// Generated code from Butter Knife. Do not modify!
public class DeanLogin$$ViewBinder<T extends org.norveria.dean.DeanLogin> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the ID is missing, so the
    // layout must contain all four views.
    view = finder.findRequiredView(source, R.id.login_user_id, "field 'userIdEditText'");
    target.userIdEditText = finder.castView(view, R.id.login_user_id, "field 'userIdEditText'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.login_password, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.password_help, "field 'passwordHelp'");
    target.passwordHelp = finder.castView(view, R.id.password_help, "field 'passwordHelp'");
    view = finder.findRequiredView(source, R.id.login_sure, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.login_sure, "field 'loginButton'");
  }

  @Override public void unbind(T target) {
    target.userIdEditText = null;
    target.passwordEditText = null;
    target.passwordHelp = null;
    target.loginButton = null;
  }
}
