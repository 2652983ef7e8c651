/*
 * Tests the drawer fragment of the main frame and provides the helpers other tests reach it
 * through. drawer logs in, builds the frame and drains the activities it started. tap clicks a
 * drawer item and returns what that click started. typePassword fills in and confirms the latest
 * password dialog. The tests check two flows. Account management opens only after the right
 * password. Logout opens login, finishes the frame, clears the community user, empties three local
 * tables and sends the logout action to the frame service.
 */
package org.norveria.frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.chat.util.UMLogin;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.AccountManager;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.activity.LoginActivity;
import org.norveria.frame.service.ISwustFrameService;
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
public class SettingTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The drawer of the main frame of a logged-in student. */
    public static Setting drawer(String number, String password) throws Exception {
        // The started activities are drained after setup, so a later getNextStartedActivity sees
        // only what the caller's click starts.
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn(number, password)).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The drawer is the fragment held in the frame_setting container.
        return (Setting) frame.getSupportFragmentManager().findFragmentById(R.id.frame_setting);
    }

    /** What the drawer of the logged-in user opens when the item is tapped. */
    public static Intent tap(String number, String password, int item) throws Exception {
        // Static so other test classes, such as the profile test, can reach screens through the
        // drawer.
        drawer(number, password).getView().findViewById(item).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void typePassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's handler and any toast run before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void campusAccountsOpenOnlyWithTheUsersPassword() throws Exception {
        Setting setting = drawer("5120140001", "zs123456");
        setting.accountManager.performClick();
        typePassword("wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Null shows that the wrong password started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        typePassword("zs123456"); // the dialog asks again
        assertEquals(AccountManager.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheUsersTablesTellsTheServiceAndOpensLogin() throws Exception {
        Setting setting = drawer("5120140001", "zs123456");
        LoginSDKManager.getInstance().addAndUse(new UMLogin()); // as Welcome does at start
        // A logged-in community user is set, so the test can check below that logout clears its
        // id.
        CommConfig.getConfig().loginedUser = new CommUser("5120140001");
        setting.logout.performClick();
        // Confirms through the right button of the logout dialog.
        setting.logoutDialog.findViewById(R.id.alert_dialog_btn_right).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.getActivity().isFinishing());
        assertNull(CommConfig.getConfig().loginedUser.id); // out of the community too
        // Each of the three user tables must be empty after logout.
        for (Class<?> table : new Class<?>[]{UserInfoDB.class, UserSystemDB.class, PushInfoDB.class})
            assertEquals(0, DBManager.getInstance().getFrameHelper().getDao(table).countOf());
        // Reads the started services until one carries the logout action; if none does,
        // getNextStartedService returns null and the loop ends in a NullPointerException.
        Intent service;
        do
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ISwustFrameService.USER_LOGOUT_ACTION.equals(service.getAction()));
    }
}
