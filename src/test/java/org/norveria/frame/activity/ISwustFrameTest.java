/*
 * Opens the main frame with an intent from ServerRule.logIn as a student or a teacher and checks
 * what it shows. A student gets three tabs, the student timetable and their nickname and signature
 * in the drawer; a teacher gets the teacher timetable. It also checks the update dialog when the
 * server has a newer release, the notices on a launch from a push, and exit on a second back
 * press. The timetable's background dean login and its teaching week setting are polled.
 */
package org.norveria.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.AccountDB;
import org.norveria.dean.Course;
import org.norveria.deantch.CourseTch;
import org.norveria.frame.R;
import org.norveria.push.ISwustPushMessageReceiver;
import org.norveria.push.PushInfoActivity;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ISwustFrameTest {

    @Rule
    public ServerRule server = new ServerRule();

    // Builds the frame from the intent ServerRule.logIn returns for the given user.
    private ISwustFrame open(String number, String password) throws Exception {
        return Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn(number, password)).setup().get();
    }

    @Test
    public void studentFrameShowsThreeTabsTheTimetableAndTheUserInTheDrawer() throws Exception {
        ISwustFrame frame = open("5120140001", "zs123456");
        TabWidget tabs = frame.tabHost.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        assertEquals("西科社区", ((TextView) tabs.getChildTabViewAt(2).findViewById(R.id.tab_text)).getText().toString());
        // A student gets Course under the Course tag; the teacher test expects CourseTch under the
        // same tag.
        assertTrue(frame.getSupportFragmentManager().findFragmentByTag("Course") instanceof Course);
        assertEquals("三石", ((TextView) frame.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals("好好学习，天天向上", ((TextView) frame.findViewById(R.id.user_sign)).getText().toString());

        // the timetable's dean login keeps the account; the week page sets the teaching week
        waitFor(() -> {
            try {
                // Exactly one dean account row must exist for the student once the timetable's
                // login is done.
                return DBManager.getInstance().getDeanHelper().getDao(AccountDB.class).queryForEq("user_id", "5120140001").size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Teaching week counts whole weeks from the term start, plus one. For example, 15 days
        // gives 15 / 7 + 1 = 3. Math.max clamps any earlier day to week 1, and the stored
        // difference must equal the calendar week of the year minus that week.
        long week = ChronoUnit.DAYS.between(LocalDate.parse("2026-08-31"), LocalDate.now()) / 7 + 1;
        waitFor(() -> frame.getSharedPreferences("frame_config", 0).getInt("teach_week_difference", -1)
                == Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - Math.max(1, week));
    }

    @Test
    public void teacherGetsTheTeachersTimetable() throws Exception {
        ISwustFrame frame = open("2005001", "cj123456");
        assertTrue(frame.getSupportFragmentManager().findFragmentByTag("Course") instanceof CourseTch);
    }

    @Test
    public void newerReleaseOnTheServerIsOffered() throws Exception {
        // Setting a higher plugin version on the server makes the frame offer an update.
        server.server.data().getJSONArray("versions").getJSONObject(0).put("plugin_version", "3.5.1.0101");
        ISwustFrame frame = open("5120140001", "zs123456");
        waitFor(() -> frame.updateDialog != null && frame.updateDialog.isShowing());
        assertEquals("更新提示", ((TextView) frame.updateDialog.findViewById(R.id.alert_dialog_title)).getText().toString());
    }

    @Test
    public void launchFromAPushOpensTheNotices() throws Exception {
        // A true extra under the push receiver's tag marks a launch from a push.
        Intent intent = ServerRule.logIn("5120140001", "zs123456").putExtra(ISwustPushMessageReceiver.TAG, true);
        Robolectric.buildActivity(ISwustFrame.class, intent).setup();
        assertEquals(PushInfoActivity.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() throws Exception {
        ISwustFrame frame = open("5120140001", "zs123456");
        // The first back press only shows the toast, and the second one finishes the activity.
        frame.onBackPressed();
        assertEquals(frame.getString(R.string.click2exit), ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isFinishing());
        frame.onBackPressed();
        assertTrue(frame.isFinishing());
    }
}
