/*
 * Connects ChatActivity to its layout by looking up twelve views by resource id and storing each
 * in the matching activity field, then clears those same fields again. Each lookup is done in two
 * steps: findRequiredView fetches the view from the source, then castView converts it to the
 * field's declared type.
 */
package org.norveria.chat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is searched for each id in turn. The quoted description is only text that the
   * finder can put in an error message, so it does not have to match the field's real name.
   * Because every view is required, the activity's fields are all set once this returns.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.face_viewpager, "field 'mViewPager'");
    target.faceViewPager = finder.castView(view, R.id.face_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.face_dots_container, "field 'mDotsLayout'");
    target.faceDotsContainer = finder.castView(view, R.id.face_dots_container, "field 'mDotsLayout'");
    view = finder.findRequiredView(source, R.id.chat_input_sms, "field 'input'");
    target.chatInput = finder.castView(view, R.id.chat_input_sms, "field 'input'");
    view = finder.findRequiredView(source, R.id.chat_send_sms, "field 'send'");
    target.sendButton = finder.castView(view, R.id.chat_send_sms, "field 'send'");
    view = finder.findRequiredView(source, R.id.chat_choosepicture, "field 'sendpicture'");
    target.choosePictureView = finder.castView(view, R.id.chat_choosepicture, "field 'sendpicture'");
    // castView is generic, so the same call gives back a DropdownListView here and a ViewPager,
    // EditText, Button, LinearLayout or ImageView elsewhere.
    view = finder.findRequiredView(source, R.id.chat_message_listview, "field 'mListView'");
    target.messageListView = finder.castView(view, R.id.chat_message_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.chat_face_container, "field 'chat_face_container'");
    target.faceContainer = finder.castView(view, R.id.chat_face_container, "field 'chat_face_container'");
    view = finder.findRequiredView(source, R.id.chat_add_container, "field 'chat_add_container'");
    target.addContainer = finder.castView(view, R.id.chat_add_container, "field 'chat_add_container'");
    view = finder.findRequiredView(source, R.id.chat_image_face, "field 'image_face'");
    target.faceImageView = finder.castView(view, R.id.chat_image_face, "field 'image_face'");
    view = finder.findRequiredView(source, R.id.chat_image_face_pressed, "field 'image_keyboard'");
    target.keyboardImageView = finder.castView(view, R.id.chat_image_face_pressed, "field 'image_keyboard'");
    view = finder.findRequiredView(source, R.id.chat_add, "field 'image_add'");
    target.addImageView = finder.castView(view, R.id.chat_add, "field 'image_add'");
    view = finder.findRequiredView(source, R.id.chat_photo, "field 'image_photo'");
    target.photoImageView = finder.castView(view, R.id.chat_photo, "field 'image_photo'");
  }

  /**
   * Nulls exactly the twelve fields set in bind, so the target no longer holds references to its
   * views.
   */
  @Override public void unbind(T target) {
    target.faceViewPager = null;
    target.faceDotsContainer = null;
    target.chatInput = null;
    target.sendButton = null;
    target.choosePictureView = null;
    target.messageListView = null;
    target.faceContainer = null;
    target.addContainer = null;
    target.faceImageView = null;
    target.keyboardImageView = null;
    target.addImageView = null;
    target.photoImageView = null;
  }
}
