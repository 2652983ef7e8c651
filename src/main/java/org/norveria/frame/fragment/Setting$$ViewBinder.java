/*
 * Wires the Setting fragment's eight view fields to views in a given source. bind looks up each
 * view by resource id through the finder and casts it to the field's type. unbind nulls the same
 * eight fields so the fragment stops holding those views. The quoted field descriptions are only
 * passed on to the finder.
 */
package org.norveria.frame.fragment;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class Setting$$ViewBinder<T extends Setting> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView is used for every id, so each of the eight views has to be present in the
   * source. The single view variable is reused between the lookups.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_nickname, "field 'userNickname'");
    target.userNickname = finder.castView(view, R.id.user_nickname, "field 'userNickname'");
    view = finder.findRequiredView(source, R.id.user_sign, "field 'userSignText'");
    target.userSign = finder.castView(view, R.id.user_sign, "field 'userSignText'");
    view = finder.findRequiredView(source, R.id.account_manager_item, "field 'accountManager'");
    target.accountManager = finder.castView(view, R.id.account_manager_item, "field 'accountManager'");
    view = finder.findRequiredView(source, R.id.change_iswust_pw, "field 'changePSW'");
    target.changePassword = finder.castView(view, R.id.change_iswust_pw, "field 'changePSW'");
    view = finder.findRequiredView(source, R.id.feedback, "field 'feedback'");
    target.feedback = finder.castView(view, R.id.feedback, "field 'feedback'");
    view = finder.findRequiredView(source, R.id.about_us_item, "field 'aboutUs'");
    target.aboutUs = finder.castView(view, R.id.about_us_item, "field 'aboutUs'");
    view = finder.findRequiredView(source, R.id.logout_item, "field 'logout'");
    target.logout = finder.castView(view, R.id.logout_item, "field 'logout'");
  }

  /**
   * Clears exactly the fields that bind sets, in the same order, so no bound view stays referenced
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.userHead = null;
    target.userNickname = null;
    target.userSign = null;
    target.accountManager = null;
    target.changePassword = null;
    target.feedback = null;
    target.aboutUs = null;
    target.logout = null;
  }
}
