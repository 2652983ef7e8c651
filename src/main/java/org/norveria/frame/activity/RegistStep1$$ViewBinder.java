/*
 * Wires the three views of RegistStep1 by id: bind looks up each required view in the source and
 * casts it to the target field's type, and unbind clears the same three fields.
 */
package org.norveria.frame.activity;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class RegistStep1$$ViewBinder<T extends RegistStep1> implements ButterKnife.ViewBinder<T> { 
  /** {@inheritDoc} */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the given description if an id is absent, so the layout must
    // contain all three views.
    View view;
    view = finder.findRequiredView(source, R.id.register_passw, "field 'passw'");
    target.passwordEdit = finder.castView(view, R.id.register_passw, "field 'passw'");
    view = finder.findRequiredView(source, R.id.register_username, "field 'username'");
    target.usernameEdit = finder.castView(view, R.id.register_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.user_type, "field 'userTypeBox'");
    target.userTypeBox = finder.castView(view, R.id.user_type, "field 'userTypeBox'");
  }

  /** {@inheritDoc} */
  @Override
  public void unbind(final T target) {
    target.passwordEdit = null;
    target.usernameEdit = null;
    target.userTypeBox = null;
  }
}
