/*
 * Walks the forgotten-password path from the login screen. The identity form is filled and
 * submitted, then a reset dialog takes the new password, and the screen finishes with RESULT_OK
 * carrying it. The server record is checked, and the result is fed back to the login screen, which
 * then opens the main frame.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GetPWTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void userWithTheRightDetailsResetsThePasswordAndIsLoggedInWithIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_passw).performClick();
        // The intent that started GetPW is kept, because the result is later delivered to login
        // against it.
        Intent forgot = ServerRule.nextActivity();
        GetPW getPW = Robolectric.buildActivity(GetPW.class, forgot).setup().get();
        ((EditText) getPW.findViewById(R.id.get_passw_num)).setText("5120140001");
        ((EditText) getPW.findViewById(R.id.get_passw_name)).setText("张三");
        ((EditText) getPW.findViewById(R.id.get_passw_idcard)).setText("510703199603120017");
        ((TextView) getPW.findViewById(R.id.get_passw_birth)).setText("19960312"); // as the date picker writes it
        shadowOf(getPW).clickMenuItem(R.id.action_complete);

        // The reset dialog appears only after the server replies. Another dialog may already be
        // the latest, so the wait also requires the password field.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.getpass_passw) != null);
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reset.findViewById(R.id.getpass_passw)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.getpass_passw_again)).setText("newpass1");
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(getPW::isFinishing);
        // The new password goes back to the caller in the result intent, under the login's
        // password key.
        assertEquals(Activity.RESULT_OK, shadowOf(getPW).getResultCode());
        assertEquals("newpass1", shadowOf(getPW).getResultIntent().getStringExtra(LoginActivity.USER_PASSWORD));
        assertEquals("newpass1", server.server.data().getJSONObject("users").getJSONObject("5120140001").getString("user_password"));
        // Delivering the result lets the login screen log in with the returned password, which
        // starts the main frame.
        shadowOf(login).receiveResult(forgot, Activity.RESULT_OK, shadowOf(getPW).getResultIntent());
        assertEquals(ISwustFrame.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
    }
}
