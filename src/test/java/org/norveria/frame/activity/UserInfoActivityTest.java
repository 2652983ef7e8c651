/*
 * Opens the profile screen through the drawer of the main frame, once for a student and once for a
 * teacher, and checks the fields it shows. The test then edits that user's dean record on the
 * server and presses the sync button. The corrected values are checked in the screen, in the local
 * UserInfoDB table and in the server's users record. openProfile relies on SettingTest.tap to log
 * in and tap the head item, and dean returns the record whose edits the sync should pick up.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.frame.R;
import org.norveria.frame.fragment.SettingTest;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The RealTabHost shadows are needed because the profile is reached through the main frame, which
 * holds a TabHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class UserInfoActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    // The intent is what the drawer starts when the user head is tapped; building the screen from
    // it passes on its extras.
    private UserInfoActivity openProfile(String number, String password) throws Exception {
        Intent intent = SettingTest.tap(number, password, R.id.user_head);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    private static String text(UserInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Edits made with put() on the returned object are what the next sync is expected to pick up.
    private JSONObject dean(String kind, String number) {
        return server.server.data().getJSONObject("dean").getJSONObject(kind).getJSONObject(number);
    }

    @Test
    public void studentProfileIsCorrectedFromTheDeanSystem() throws Exception {
        UserInfoActivity profile = openProfile("5120140001", "zs123456");
        assertEquals("张三", text(profile, R.id.user_real_name));
        assertEquals("计科1401", text(profile, R.id.user_class));
        assertEquals("1996-3-12", text(profile, R.id.user_birthday));
        assertEquals("100001", text(profile, R.id.user_qq));

        // Class and specialty are both edited before a single click, so one sync must carry both
        // fields.
        dean("students", "5120140001").put("class", "计科1402");
        dean("students", "5120140001").put("specialty", "软件工程");
        profile.syncUserInfo.performClick();
        waitFor(() -> "信息更正成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("计科1402", text(profile, R.id.user_class));
        assertEquals("软件工程", text(profile, R.id.user_major));
        // get(0) assumes the local table holds the logged-in user's row first.
        assertEquals("计科1402", DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0).user_class);
        assertEquals("计科1402", server.server.data().getJSONObject("users").getJSONObject("5120140001").getString("user_class"));
    }

    @Test
    public void teacherProfileShowsTitleAndDegreeAndIsCorrected() throws Exception {
        UserInfoActivity profile = openProfile("2005001", "cj123456");
        // For a teacher, the major row's label shows the title caption, the major row shows the
        // title and the class row shows the degree.
        assertEquals("职称", text(profile, R.id.user_majorTitle));
        assertEquals("副教授", text(profile, R.id.user_major));
        assertEquals("博士", text(profile, R.id.user_class));

        dean("teachers", "2005001").put("capacity", "教授");
        profile.syncUserInfo.performClick();
        waitFor(() -> "信息更正成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("教授", text(profile, R.id.user_major));
        // On the server side the teacher's corrected title is kept under user_capacity.
        assertEquals("教授", server.server.data().getJSONObject("users").getJSONObject("2005001").getString("user_capacity"));
    }
}
