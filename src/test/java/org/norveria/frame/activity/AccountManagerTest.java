/*
 * Drives the account manager from the settings drawer as a logged-in student, then opens account
 * detail screens by clicking rows of its list. It checks that the card account's password field is
 * read-only. It also checks that an edited library password is saved to the local system account
 * store at once and, in the background, to the test server's stored accounts. The ServerRule
 * supplies the server whose data the last assertion polls.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.frame.fragment.SettingTest;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AccountManagerTest {

    @Rule
    public ServerRule server = new ServerRule();

    // Clicks the row at position and builds the AccountDetail from the intent that click started.
    // It relies on the click having started an activity, since it takes the application's next
    // started intent rather than one tied to this row.
    private AccountDetail openAccount(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AccountDetail.class, intent).setup().get();
    }

    @Test
    public void changedLibraryPasswordIsSavedAndSynced() throws Exception {
        // The drawer item is clicked and the login password is typed before the started intent is
        // read, so the intent taken here is the account manager's.
        SettingTest.drawer("5120140001", "zs123456").getView().findViewById(R.id.account_manager_item).performClick();
        SettingTest.typePassword("zs123456");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AccountManager accounts = Robolectric.buildActivity(AccountManager.class, intent).setup().get();
        ListView list = accounts.findViewById(R.id.msg_list);
        // Four system accounts are listed, with the library at row 1; the card account is opened
        // from row 3 below.
        assertEquals(4, list.getCount());
        assertEquals("图书馆", ((TextView) list.getChildAt(1).findViewById(R.id.textview)).getText().toString());

        AccountDetail card = openAccount(list, 3); // 一卡通: its password is not edited here
        // A null key listener means the field takes no typing, so this password can't be changed
        // from this screen.
        assertNull(((EditText) card.findViewById(R.id.detail_passw)).getKeyListener());

        AccountDetail library = openAccount(list, 1);
        assertEquals("图书馆", library.getTitle().toString());
        assertEquals("5120140001", ((TextView) library.findViewById(R.id.detail_username)).getText().toString());
        ((EditText) library.findViewById(R.id.detail_passw)).setText("lib2016");
        shadowOf(library).clickMenuItem(R.id.action_complete);
        assertEquals(library.getString(R.string.account_detail_save_success), ShadowToast.getTextOfLatestToast());
        // The local store is checked right after the toast, with no waiting, so the save must be
        // written before the toast shows.
        assertEquals("lib2016", new SystemAccountManager().getAccountInfo(4).get(SystemAccountManager.KEY_SYSTEM_PASSWORD));
        JSONArray stored = server.server.data().getJSONObject("systemAccounts").getJSONArray("5120140001");
        // The server copy is written asynchronously, so the test polls element 1 of the user's
        // stored account array instead of asserting once.
        waitFor(() -> "lib2016".equals(stored.getJSONObject(1).getString("user_system_password")));
    }
}
