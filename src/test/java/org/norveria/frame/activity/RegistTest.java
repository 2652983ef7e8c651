/*
 * Drives the two-step registration flow in Robolectric against the server of ServerRule. verify
 * fills in step one (number, password, teacher box) and clicks next. It returns the intent step
 * one started, but only for a password ending in "123456". The tests then check that intent's
 * userType extra, the user record step two writes into the server's users data, the profile
 * attributes cached on the shared secure client, and the toast shown for a refused password.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.testing.ServerRule;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    /**
     * The rule supplies the server whose data the tests read and check through
     * server.server.data().
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Registration starts from the login screen; step one checks the dean account. */
    private Intent verify(String number, String password, boolean teacher) throws Exception {
        // The login screen is only built and set up; nothing of it is read before step one starts.
        Robolectric.buildActivity(LoginActivity.class).setup();
        RegistStep1 step1 = Robolectric.buildActivity(RegistStep1.class).setup().get();
        ((EditText) step1.findViewById(R.id.register_username)).setText(number);
        ((EditText) step1.findViewById(R.id.register_passw)).setText(password);
        ((CheckBox) step1.findViewById(R.id.user_type)).setChecked(teacher);
        // The click starts the dean check; its answer decides what is started or shown afterwards.
        step1.findViewById(R.id.register_next).performClick();
        // Only passwords ending in "123456" are expected to pass the check, so only then is the
        // next started activity read. For "wrong" the helper returns null and the caller waits for
        // a toast instead.
        return password.endsWith("123456") ? ServerRule.nextActivity() : null;
    }

    @Test
    public void studentRegistersWithTheDeanProfileThenLogsIn() throws Exception {
        // "zl123456" ends in "123456", so verify returns the intent that step one started.
        Intent step2 = verify("5120140004", "zl123456", false);
        assertEquals(RegistStep2.class.getName(), step2.getComponent().getClassName());
        // The default is true, so this passes only if step one wrote an explicit false for a
        // student.
        assertFalse(step2.getBooleanExtra("userType", true));
        // Building step two from step one's intent hands it the userType extra and whatever else
        // step one put there.
        RegistStep2 register = Robolectric.buildActivity(RegistStep2.class, step2).setup().get();
        ((EditText) register.findViewById(R.id.register_step2_name)).setText("小赵");
        register.findViewById(R.id.register_step2_button).performClick();

        // Submitting step two should start the login screen with the new number filled in under
        // USER_ID.
        Intent login = ServerRule.nextActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("5120140004", login.getStringExtra(LoginActivity.USER_ID));
        // Name, college, class, birthday and sex must come from the dean profile; only nick_name
        // comes from the text typed in step two.
        JSONObject user = server.server.data().getJSONObject("users").getJSONObject("5120140004");
        assertEquals("赵六", user.getString("user_name"));
        assertEquals("小赵", user.getString("nick_name"));
        assertEquals("经济管理学院", user.getString("user_college"));
        assertEquals("工商1401", user.getString("user_class"));
        assertEquals("1996-01-15", user.getString("user_birthday"));
        assertEquals(1, user.getIntValue("user_sex"));

        // Logging in with the prefilled intent must lead to the main frame, which proves the
        // stored account works.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals(ISwustFrame.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
    }

    @Test
    public void teacherIsCheckedAgainstTheTeacherPortal() throws Exception {
        Intent step2 = verify("2005002", "lq123456", true);
        // The default is false here, so passing shows the teacher box was carried into the extra.
        assertTrue(step2.getBooleanExtra("userType", false));
        // The teacher check leaves the portal's profile as attributes on HttpManager's secure
        // client, so the values are read from that shared client.
        AsyncWaeHttpClient client = HttpManager.getInstance().getSecureClient();
        assertEquals("刘强", client.getAttribute("name"));
        assertEquals("信息工程学院", client.getAttribute("department"));
        assertEquals("讲师", client.getAttribute("capacity"));
        assertEquals("19800210", client.getAttribute("birthday"));
    }

    @Test
    public void wrongDeanPasswordShowsTheDeanMessage() throws Exception {
        verify("5120140004", "wrong", false);
        // The check answers asynchronously, so the test waits for the toast instead of reading it
        // right after the click.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
