/*
 * Checks that opening the community tab signs the app's logged-in user into the community library.
 * An empty CommUser is set as the logged-in user first, and Welcome is started and idled. The
 * frame is then built for the logged-in student and switched to tab 2. The fragment tagged with
 * BaseFragmentActivity's simple name must show the user's name, and the config's logged-in user
 * must carry the student number, the self-account source and male gender.
 */
package org.norveria.chat.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.ui.activities.BaseFragmentActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.activity.Welcome;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class UMLoginTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void communityTabLogsTheStoredUserIn() throws Exception {
        // An empty user is set first, so the assertions below can only pass if the tab replaced it
        // with a filled-in one.
        CommConfig.getConfig().loginedUser = new CommUser();
        Robolectric.buildActivity(Welcome.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn("5120140001", "zs123456")).setup().get();
        ((TabHost) frame.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // idle runs the work the tab switch posted, so the fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment community = frame.getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.class.getSimpleName());
        assertEquals("三石", ((TextView) community.getView()).getText().toString());
        CommUser user = CommConfig.getConfig().loginedUser;
        assertEquals("5120140001", user.id);
        assertEquals(Source.SELF_ACCOUNT, user.source);
        assertEquals(CommUser.Gender.MALE, user.gender);
    }
}
