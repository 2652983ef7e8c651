/*
 * Tests the login screen against the test server. typeAndLogIn builds a fresh login screen, types
 * the number and password and presses login; other test classes in this package reuse it. The
 * cases are a right password, a wrong or empty password, an unknown number, a user without an ID
 * card number and the history of numbers used. A right password is expected to save the user and
 * four system accounts, start the login service, subscribe news channels and connect chat. Results
 * that arrive in the background are polled with waitFor, and the rest are asserted right after the
 * click.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.chat.util.ChatUtil;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Static and package-private so other tests can log in through the UI. It returns the login
     * screen for later toast or dialog checks.
     */
    static LoginActivity typeAndLogIn(String number, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(number);
        ((EditText) login.findViewById(R.id.login_passw)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void rightPasswordSavesTheUserSubscribesNewsAndOpensTheMainFrame() throws Exception {
        Robolectric.buildActivity(Guide.class).create(); // the first run seeds the news channels
        typeAndLogIn("5120140001", "zs123456");
        assertEquals(ISwustFrame.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
        UserInfoDB user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0);
        assertEquals("三石", user.user_nickname);
        // The password is saved locally exactly as typed.
        assertEquals("zs123456", user.user_password);
        // Four system account rows are saved locally for the student.
        assertEquals(4, DBManager.getInstance().getFrameHelper().getDao(UserSystemDB.class).countOf());
        // Login also starts a service with the login action.
        assertEquals("org.norveria.action.USER_LOGIN",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // no channels yet: the defaults (1, 4) and the college's channel are subscribed
        waitFor(() -> server.server.data().getJSONObject("news").getJSONObject("subscriptions").containsKey("5120140001"));
        JSONArray channels = server.server.data().getJSONObject("news").getJSONObject("subscriptions").getJSONArray("5120140001");
        // The server holds channel ids 1, 4 and 5, in that order.
        assertEquals(Arrays.asList(1, 4, 5), channels.toJavaList(Integer.class));
        // the chat user is connected with the token the server made for the user
        JSONObject tokens = server.server.data().getJSONObject("chat").getJSONObject("tokens");
        // The test polls until the token the server issued for the user is set and equals the
        // token ChatUtil holds.
        waitFor(() -> tokens.getString("5120140001") != null && tokens.getString("5120140001").equals(ChatUtil.token));
    }

    @Test
    public void subscribedChannelsAreMarkedLocally() throws Exception {
        Robolectric.buildActivity(Guide.class).create();
        typeAndLogIn("5120140002", "lm123456");
        ServerRule.nextActivity();
        // Subscriptions arrive in the background, so the test waits until three channels are
        // marked.
        waitFor(() -> customizedChannels().size() == 3);
        // ids of default channels negative
        assertEquals(Arrays.asList(-1, -4, 6), customizedChannels());
    }

    /**
     * Collects the ids of channels marked customized, negating those also marked default; for
     * example, channel 1 subscribed as a default gives -1. Checked exceptions from the DAO
     * iteration are rethrown unchecked.
     */
    private static List<Integer> customizedChannels() {
        List<Integer> customized = new ArrayList<>();
        try {
            for (NewsDepartmentTable channel : DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class))
                if (channel.isCustomized)
                    customized.add(channel.channel_id * (channel.isDefaultCustomized ? -1 : 1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return customized;
    }

    @Test
    public void wrongPasswordIsRefusedAndCleared() throws Exception {
        LoginActivity login = typeAndLogIn("5120140001", "wrong");
        waitFor(() -> login.getString(R.string.login_passw_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the password field is emptied, and no activity was started.
        assertEquals("", ((EditText) login.findViewById(R.id.login_passw)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() {
        LoginActivity login = typeAndLogIn("5120140001", "");
        // The input error toast is read at once, since an empty field is refused on the spot.
        assertEquals(login.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        // The user is still present on the server.
        assertTrue(server.server.data().getJSONObject("users").containsKey("5120140001"));
    }

    @Test
    public void unknownUserIsOfferedTheRegistration() throws Exception {
        LoginActivity login = typeAndLogIn("5120149999", "secret");
        // The dialog exists only after the server answers, so the test polls until it is both
        // created and showing.
        waitFor(() -> login.alertDialog != null && login.alertDialog.isShowing());
        assertEquals(login.getString(R.string.regist_tips),
                ((TextView) login.alertDialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        ((Button) login.alertDialog.findViewById(R.id.alert_dialog_btn_left)).performClick();
        Intent regist = ServerRule.nextActivity();
        assertEquals(RegistStep1.class.getName(), regist.getComponent().getClassName());
        assertEquals("5120149999", regist.getStringExtra(LoginActivity.USER_ID));
    }

    /** Without an ID card number the card's default login has no password. */
    @Test
    public void aUserWithoutAnIdCardNumberStillLogsIn() throws Exception {
        // The user's ID card number and stored system accounts are removed from the server before
        // logging in.
        server.server.data().getJSONObject("users").getJSONObject("5120140002").remove("user_id_card");
        server.server.data().getJSONObject("systemAccounts").remove("5120140002");
        typeAndLogIn("5120140002", "lm123456");
        assertEquals(ISwustFrame.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
        // System account 6 is stored locally even so, with an empty password.
        Dao<UserSystemDB, String> systems = DBManager.getInstance().getFrameHelper().getDao(UserSystemDB.class);
        assertEquals("", systems.queryForId("6").password);
    }

    /** The name list offers only the numbers that were used to log in, no placeholder. */
    @Test
    public void loginHistoryOffersOnlyTheNumbersUsed() throws Exception {
        typeAndLogIn("5120140001", "zs123456");
        ServerRule.nextActivity();
        // A new login screen built after a successful login reads the history of numbers used back
        // into its autocomplete list.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListAdapter history = ((AutoCompleteTextView) again.findViewById(R.id.login_username)).getAdapter();
        // Exactly one entry: the number that logged in.
        assertEquals(1, history.getCount());
        assertEquals("5120140001", history.getItem(0));
    }
}
