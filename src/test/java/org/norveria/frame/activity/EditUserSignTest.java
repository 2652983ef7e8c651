/*
 * Checks the signature editor reached from the drawer. It shows the stored signature with a
 * character counter out of 150, cuts longer input to 150 characters and handles the enter key
 * itself. A new signature is saved to both the test server and the local user table.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class EditUserSignTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void signatureOfAtMost150CharactersIsSaved() throws Exception {
        EditUserSign edit = Robolectric.buildActivity(EditUserSign.class,
                SettingTest.tap("5120140001", "zs123456", R.id.user_sign)).setup().get();
        EditText sign = edit.findViewById(R.id.edittext_usersign);
        TextView counter = edit.findViewById(R.id.edittext_num);
        assertEquals("好好学习，天天向上", sign.getText().toString());
        assertEquals("9/150", counter.getText().toString());

        sign.setText(String.join("", Collections.nCopies(160, "学")));
        // Setting 160 characters leaves 150, and the counter follows the shortened text.
        assertEquals(150, sign.length());
        assertEquals("150/150", counter.getText().toString());
        // onEditorAction returns true, so the activity consumes the enter key.
        assertTrue(edit.onEditorAction(sign, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));

        sign.setText("天天向上");
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        // Saving is awaited through the screen finishing, after which both stores hold the new
        // text.
        waitFor(edit::isFinishing);
        assertEquals("天天向上", server.server.data().getJSONObject("users").getJSONObject("5120140001").getString("user_signature"));
        assertEquals("天天向上", DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0).user_sign);
    }
}
