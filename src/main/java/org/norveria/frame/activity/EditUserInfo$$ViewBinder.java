/*
 * Generated binder that fills the six @Bind view fields of an EditUserInfo from a layout and
 * clears them again. bind looks up each view by its id with findRequiredView and casts it to the
 * field's type through castView. The description string it passes names the field in the finder's
 * error messages. unbind sets the same fields to null so the activity no longer holds the views.
 */
package org.norveria.frame.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import org.norveria.frame.R;

public class EditUserInfo$$ViewBinder<T extends EditUserInfo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Every lookup is required, so the layout must contain all six ids, and each view must really
    // be the RoundedImageView or TextView its field is cast to.
    view = finder.findRequiredView(source, R.id.user_head, "field 'headImage'");
    target.headImageView = (RoundedImageView) finder.castView(view, R.id.user_head, "field 'headImage'");
    view = finder.findRequiredView(source, R.id.user_nickname, "field 'user_nickname'");
    target.nicknameText = (TextView) finder.castView(view, R.id.user_nickname, "field 'user_nickname'");
    view = finder.findRequiredView(source, R.id.user_qq, "field 'user_qq'");
    target.qqText = (TextView) finder.castView(view, R.id.user_qq, "field 'user_qq'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'user_phone'");
    target.phoneText = (TextView) finder.castView(view, R.id.user_phone, "field 'user_phone'");
    view = finder.findRequiredView(source, R.id.user_hometown, "field 'user_hometown'");
    target.hometownText = (TextView) finder.castView(view, R.id.user_hometown, "field 'user_hometown'");
    view = finder.findRequiredView(source, R.id.user_address, "field 'user_address'");
    target.addressText = (TextView) finder.castView(view, R.id.user_address, "field 'user_address'");
  }

  @Override public void unbind(T target) {
    target.headImageView = null;
    target.nicknameText = null;
    target.qqText = null;
    target.phoneText = null;
    target.hometownText = null;
    target.addressText = null;
  }
}
