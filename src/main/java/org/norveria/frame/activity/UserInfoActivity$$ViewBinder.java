/*
 * Connects UserInfoActivity's view fields to the views of its layout through ButterKnife's
 * ViewBinder contract. bind looks up each id in the source, casts the view to the field's type and
 * assigns it, and unbind sets the same fifteen fields back to null. Both methods cover the same
 * fields, so a field added to one must also be added to the other.
 */
package org.norveria.frame.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import org.norveria.frame.R;

/**
 * Generic over T, so the same binding also applies to subclasses of UserInfoActivity.
 */
public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description if the id is not found in the source, and
   * castView fails if the view is not of the cast type. A layout change that removes or retypes
   * any of these views therefore stops binding at that field, and the fields before it stay
   * assigned.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    target.qqText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_qq, "field 'userQQText'"), R.id.user_qq, "field 'userQQText'"));
    // The avatar is cast to RoundedImageView rather than TextView, and sync_user_info below is the
    // only Button.
    target.faceImage = ((RoundedImageView)finder.castView((View)finder.findRequiredView(source, R.id.userFace, "field 'faceImage'"), R.id.userFace, "field 'faceImage'"));
    target.sexText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_sex, "field 'userSexText'"), R.id.user_sex, "field 'userSexText'"));
    target.signText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_sign, "field 'userSignText'"), R.id.user_sign, "field 'userSignText'"));
    target.phoneText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_phone, "field 'userPhoneText'"), R.id.user_phone, "field 'userPhoneText'"));
    target.majorText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_major, "field 'userMajorText'"), R.id.user_major, "field 'userMajorText'"));
    target.classText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_class, "field 'userClassText'"), R.id.user_class, "field 'userClassText'"));
    target.addressText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_address, "field 'userAddressText'"), R.id.user_address, "field 'userAddressText'"));
    target.birthdayText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_birthday, "field 'userBirthdayText'"), R.id.user_birthday, "field 'userBirthdayText'"));
    target.hometownText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_hometown, "field 'userHomeTownText'"), R.id.user_hometown, "field 'userHomeTownText'"));
    target.realNameText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_real_name, "field 'userRealNameText'"), R.id.user_real_name, "field 'userRealNameText'"));
    target.departmentText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_department, "field 'userDepartmentText'"), R.id.user_department, "field 'userDepartmentText'"));
    target.classTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_classTitle, "field 'userClassTitle'"), R.id.user_classTitle, "field 'userClassTitle'"));
    target.majorTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_majorTitle, "field 'userMajorTitle'"), R.id.user_majorTitle, "field 'userMajorTitle'"));
    target.syncUserInfo = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.sync_user_info, "field 'syncUserInfo'"), R.id.sync_user_info, "field 'syncUserInfo'"));
  }
  
  /**
   * Nulling the fields lets the views be released, and any later use of them fails at once instead
   * of touching an old layout.
   */
  @Override
  public void unbind(T target)
  {
    target.qqText = null;
    target.faceImage = null;
    target.sexText = null;
    target.signText = null;
    target.phoneText = null;
    target.majorText = null;
    target.classText = null;
    target.addressText = null;
    target.birthdayText = null;
    target.hometownText = null;
    target.realNameText = null;
    target.departmentText = null;
    target.classTitle = null;
    target.majorTitle = null;
    target.syncUserInfo = null;
  }
}
