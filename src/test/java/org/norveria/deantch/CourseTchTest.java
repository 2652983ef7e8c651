/*
 * Checks the teacher's timetable in the main frame. Opening the frame in a chosen teaching week
 * imports the timetable from the test server, stores the courses and draws Monday's block, whose
 * tap opens a gallery of that slot's courses. A wrong dean password is reported by a toast and
 * leaves the import flag unset. The setting screen re-imports after the server's data changes. The
 * RealTabHost shadows are installed for the frame's tabs, and each import is detected by polling
 * geted_course in dean_tch_config.
 */
package org.norveria.deantch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.deantch.CourseDB;
import org.norveria.dean.CourseSetting;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CourseTchTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The teacher's main frame, with the term begun so many weeks ago that this is the given teaching week. */
    private ISwustFrame openInWeek(int week) throws Exception {
        // The term is set to start week - 1 weeks before today, so today falls in the given week.
        // For week 10 that is 9 weeks ago. It is written before the frame is built and logged in.
        server.server.data().getJSONObject("dean").put("termStart", LocalDate.now().minusWeeks(week - 1).toString());
        return Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn("2005001", "cj123456")).setup().get();
    }

    // Counts the teacher's stored courses. Checked exceptions are rethrown unchecked so the method
    // can be used in waitFor.
    private static long courses() {
        try {
            return DBManager.getInstance().getDeanTchHelper().getDao(CourseDB.class).countOf();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void teacherTabImportsTheTimetableAndShowsEachCourseOfASlot() throws Exception {
        ISwustFrame frame = openInWeek(10);
        waitFor(() -> frame.getSharedPreferences("dean_tch_config", 0).getInt("geted_course", 0) == 1);
        // the classes' lessons, less the withdrawn class; 第三讲 is sections 6-7
        assertEquals(5, courses());
        // Weekday is matched as the string "4", and the first Thursday row is the lesson held in
        // sections 6-7.
        CourseDB thursday = DBManager.getInstance().getDeanTchHelper().getDao(CourseDB.class).queryForEq("weekday", "4").get(0);
        assertEquals("6", thursday.start_section);
        assertEquals("7", thursday.end_section);
        // The frame's title names the teaching week set up by openInWeek.
        assertEquals("第10周", frame.getTitle().toString());

        // Monday's first lecture holds 数据结构 (weeks 1-8) and 操作系统 (9-16): the block shows this week's
        ViewGroup monday = (ViewGroup) frame.findViewById(R.id.week_course_monday_layout);
        // The blocks are drawn after the import, and the Monday slot shows one view even though it
        // holds two courses.
        waitFor(() -> monday.getChildCount() == 1);
        assertEquals("操作系统@东2-203", ((TextView) monday.getChildAt(0)).getText().toString());
        monday.getChildAt(0).performClick();
        // Tapping the block opens a dialog whose gallery holds both courses of the slot. This
        // week's 操作系统 is the selected item, at position 1.
        Gallery gallery = (Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
    }

    @Test
    public void wrongDeanPasswordIsTold() throws Exception {
        // Only the dean-side password changes, so the frame's own login still succeeds while the
        // timetable import is refused.
        server.server.data().getJSONObject("dean").getJSONObject("teachers").getJSONObject("2005001").put("password", "changed");
        ISwustFrame frame = openInWeek(3);
        waitFor(() -> frame.getString(R.string.course_password_error).equals(ShadowToast.getTextOfLatestToast()));
        // A refused import leaves geted_course at 0.
        assertEquals(0, frame.getSharedPreferences("dean_tch_config", 0).getInt("geted_course", 0));
    }

    @Test
    public void settingScreenReimportsTheTeachersTimetable() throws Exception {
        ISwustFrame frame = openInWeek(3);
        waitFor(() -> frame.getSharedPreferences("dean_tch_config", 0).getInt("geted_course", 0) == 1);
        // Removing the third teaching entry on the server means a re-import should store one
        // course fewer, 4 instead of 5.
        server.server.data().getJSONObject("dean").getJSONObject("teaching").getJSONArray("2005001").remove(2);
        shadowOf(frame).clickMenuItem(R.id.action_more);
        Intent intent = shadowOf(frame).getNextStartedActivity();
        assertEquals(CourseSetting.class.getName(), intent.getComponent().getClassName());
        // The frame opens CourseSetting with isTch set, which selects the teacher's timetable.
        assertTrue(intent.getBooleanExtra("isTch", false));

        CourseSetting setting = Robolectric.buildActivity(CourseSetting.class, intent).setup().get();
        setting.findViewById(R.id.dean_course_setting_reimport_course).performClick();
        // The left button of the confirmation dialog starts the re-import.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_left).performClick();
        waitFor(() -> setting.getString(R.string.course_import_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, courses());
        // After the re-import, the setting screen reports RESULT_OK to the frame.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }
}
