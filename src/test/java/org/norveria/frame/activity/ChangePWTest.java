/*
 * Exercises the password change screen opened from the settings drawer. One test changes the
 * password and checks that the screen and the settings activity finish, that the local user table
 * is emptied and that only the new password logs in again. The other test feeds inputs that fail
 * local validation and checks each message, then a wrong old password that only the server can
 * reject. enter fills the three fields and presses confirm, so every case reuses the same open
 * screen.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.j256.ormlite.dao.Dao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.frame.fragment.Setting;
import org.norveria.frame.fragment.SettingTest;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ChangePWTest {

    @Rule
    public ServerRule server = new ServerRule();

    // Taps the drawer's change-password item as the logged-in student and builds ChangePW from the
    // intent that tap produced.
    private ChangePW open() throws Exception {
        return Robolectric.buildActivity(ChangePW.class,
                SettingTest.tap("5120140001", "zs123456", R.id.change_iswust_pw)).setup().get();
    }

    private static void enter(ChangePW change, String old, String new1, String new2) {
        ((EditText) change.findViewById(R.id.old_passw)).setText(old);
        ((EditText) change.findViewById(R.id.new_passw1)).setText(new1);
        ((EditText) change.findViewById(R.id.new_passw2)).setText(new2);
        // The toast shown after this click is what each caller asserts on.
        change.findViewById(R.id.sure).performClick();
    }

    @Test
    public void newPasswordLogsOutAndOnlyItLogsInAgain() throws Exception {
        Robolectric.buildActivity(Guide.class).create(); // the first run seeds the news channels
        ChangePW change = open();
        enter(change, "zs123456", "zs654321", "zs654321");
        // A successful change starts the login screen.
        Intent next = ServerRule.nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(change.getString(R.string.change_pw_success), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertTrue(Setting.instance.getActivity().isFinishing());
        // A count of zero shows the logged-in user's row was deleted, so the app is logged out.
        assertEquals(0, DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).countOf());

        // The server answers asynchronously, so the refusal of the old password is awaited by
        // polling for the password error toast.
        LoginActivity old = LoginActivityTest.typeAndLogIn("5120140001", "zs123456");
        waitFor(() -> old.getString(R.string.login_passw_error).equals(ShadowToast.getTextOfLatestToast()));
        LoginActivityTest.typeAndLogIn("5120140001", "zs654321");
        assertEquals(ISwustFrame.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
        // the login's news subscriptions arrive before the test ends (a later failure would retry for ever)
        Dao<NewsDepartmentTable, Integer> channels = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
        // The DAO throws checked exceptions, which the polled lambda cannot throw, so they are
        // rethrown unchecked.
        waitFor(() -> {
            try {
                return channels.queryForId(1).isCustomized;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void passwordsAreCheckedBeforeTheServerIsAsked() throws Exception {
        ChangePW change = open();
        // Each row is old password, new password, repeated new password and expected toast: an
        // empty old password, a space, five characters, eighteen characters and two differing
        // entries. Each is refused before any request, so the toast can be read right after the
        // click.
        String[][] cases = {{"", "zs654321", "zs654321", change.getString(R.string.change_pw_input_old_pw)},
                {"zs123456", "zs 54321", "zs 54321", change.getString(R.string.change_pw_no_space)},
                {"zs123456", "zs654", "zs654", change.getString(R.string.change_pw_length_error)},
                {"zs123456", "zs6543210123456789", "zs6543210123456789", change.getString(R.string.change_pw_length_error)},
                {"zs123456", "zs654321", "zs654322", change.getString(R.string.change_pw_not_same)}};
        for (String[] c : cases) {
            enter(change, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // These inputs pass every local check, so a request is sent. The server rejects the old
        // password, so the toast is awaited rather than read at once.
        enter(change, "zs000000", "zs654321", "zs654321");
        waitFor(() -> change.getString(R.string.change_pw_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The server still holds the original password, so none of the refused attempts changed
        // it.
        assertEquals("zs123456", server.server.data().getJSONObject("users").getJSONObject("5120140001").getString("user_password"));
    }
}
