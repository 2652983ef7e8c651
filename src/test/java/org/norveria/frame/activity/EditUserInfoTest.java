/*
 * Tests the profile editor, reached from the drawer's head through the profile screen and its edit
 * menu. The tests cover saving edited fields to the test server and to the local user table,
 * rejecting QQ and phone numbers of the wrong length, the discard prompt shown on back, and
 * uploading a picked head photo. Each test starts from open. serverUser looks up the student's
 * record in the server data each time it is called.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.frame.R;
import org.norveria.frame.fragment.SettingTest;
import org.norveria.frame.util.HeadManager;
import org.norveria.server.ApiSite;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class EditUserInfoTest {

    /** A 1x1 PNG, as the cropper leaves it in the head cache. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Rule
    public ServerRule server = new ServerRule();

    /** The drawer's profile, then its edit menu, as a logged-in student. */
    private EditUserInfo open() throws Exception {
        // The tap yields the profile screen's intent. The profile's edit menu then starts
        // EditUserInfo, whose intent is taken from the application's started activities.
        Intent profileIntent = SettingTest.tap("5120140001", "zs123456", R.id.user_head);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, profileIntent).setup().get();
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(EditUserInfo.class, intent).setup().get();
    }

    // Works for any TextView by id, which covers both editable fields and plain text views.
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    // Looks the record up on every call, so assertions see what the app wrote after the test
    // began.
    private JSONObject serverUser() {
        return server.server.data().getJSONObject("users").getJSONObject("5120140001");
    }

    @Test
    public void editedProfileIsSavedOnTheServerAndLocally() throws Exception {
        EditUserInfo edit = open();
        // The nickname field is filled in advance from the logged-in user's profile.
        assertEquals("三石", ((TextView) edit.findViewById(R.id.user_nickname)).getText().toString());
        type(edit, R.id.user_nickname, "小三");
        type(edit, R.id.user_qq, "12345678");
        type(edit, R.id.user_phone, "13900000000");
        type(edit, R.id.user_address, "西6-101");
        shadowOf(edit).clickMenuItem(R.id.action_complete);

        // Saving is asynchronous. The test waits for the screen to finish and then expects both
        // the server and the local table to hold the new values.
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("小三", serverUser().getString("nick_name"));
        assertEquals("12345678", serverUser().getString("user_qq"));
        // The address field is stored on the server under the bedroom key.
        assertEquals("西6-101", serverUser().getString("user_bedroom"));
        // Phone and address are read from the first local user row.
        UserInfoDB user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0);
        assertEquals("13900000000", user.user_tel);
        assertEquals("西6-101", user.user_address);
    }

    @Test
    public void qqMustHave6To11DigitsAndThePhone11() throws Exception {
        EditUserInfo edit = open();
        // Five and twelve digits lie just outside the accepted range of six to eleven.
        for (String qq : new String[]{"12345", "123456789012"}) {
            type(edit, R.id.user_qq, qq);
            shadowOf(edit).clickMenuItem(R.id.action_complete);
            assertEquals(edit.getString(R.string.check_user_qq), ShadowToast.getTextOfLatestToast());
        }
        // An empty QQ is not refused, so the next toast can only come from the ten-digit phone
        // number.
        type(edit, R.id.user_qq, "");
        type(edit, R.id.user_phone, "1390000000");
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        assertEquals(edit.getString(R.string.check_user_phone), ShadowToast.getTextOfLatestToast());
        // The server still holds the original QQ, so no refused form reached it.
        assertEquals("100001", serverUser().getString("user_qq"));
    }

    @Test
    public void leavingWithUnsavedEditsAsksFirst() throws Exception {
        EditUserInfo edit = open();
        type(edit, R.id.user_hometown, "四川成都");
        // Back with a changed field opens a confirmation instead of finishing.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否放弃对资料的修改？", ((TextView) ask.findViewById(R.id.alert_dialog_message)).getText().toString());
        ask.findViewById(R.id.alert_dialog_btn_right).performClick(); // 继续编辑
        assertFalse(edit.isFinishing());
        type(edit, R.id.user_hometown, "四川绵阳");
        edit.onBackPressed(); // nothing changed any more
        assertTrue(edit.isFinishing());
    }

    @Test
    public void chosenHeadPhotoIsUploaded() throws Exception {
        EditUserInfo edit = open();
        edit.findViewById(R.id.user_head).performClick();
        // Position 1 of the head dialog's list picks from the gallery. The main looper is idled so
        // the pick activity is started before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 从相册选择
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        byte[] photo = Base64.getDecoder().decode(PNG);
        // The image is written where the activity reads the cropped head. Returning RESULT_OK with
        // no data then makes it upload that file.
        Files.write(new File(edit.headManager.getHeadCachePath()).toPath(), photo); // the picker's crop
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, null);

        waitFor(() -> edit.getString(R.string.regist_head_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps files base64-encoded under the user's photo name, so the stored value
        // equals the constant.
        assertEquals(PNG, server.server.data().getJSONObject("files").getString("photo_5120140001.png"));
        assertEquals(ApiSite.fileLink("photo_5120140001.png"), serverUser().getString("user_photo_link"));
        // The local user row gets the same link the server recorded.
        assertEquals(serverUser().getString("user_photo_link"),
                DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0).user_head_link);
        // The head photo is also kept on the device at the user's face photo path.
        assertTrue(new File(new HeadManager(edit).getFacePhotoPath("5120140001")).exists());
    }
}
