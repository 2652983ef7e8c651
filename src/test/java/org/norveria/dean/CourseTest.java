/*
 * Checks the timetable tab of the main frame against the ServerRule test server, and holds the
 * helpers that CourseDetailTest and CourseSettingTest reuse. openTimetable logs the student in,
 * builds ISwustFrame and waits for the dean_config import flag. The other helpers read the local
 * course table through the ORMLite DAO, or find day columns and course blocks in the week grid.
 * The tests cover the first import and upload, a refused dean login, and opening details from the
 * grid, a slot gallery and the day lists. They also cover choosing the teaching week, the floating
 * buttons, and drawing a course added by hand.
 */
package org.norveria.dean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.nextActivity;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.j256.ormlite.dao.Dao;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.CourseDB;
import org.norveria.dean.wheel.widget.WheelView;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CourseTest {

    @Rule
    public ServerRule server = new ServerRule();

    static Dao<CourseDB, String> courses() throws Exception {
        // Rows are keyed by the detail string, the same text that is passed to CourseDetail.
        return DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
    }

    static long courseCount() {
        // Wraps the DAO's checked exception in IllegalStateException so the count can be used
        // inside a lambda condition.
        try {
            return courses().countOf();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean stored(String detail) {
        // Same wrapping, for a key lookup.
        try {
            return courses().idExists(detail);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main frame of student 5120140001 once the timetable tab has imported and drawn the timetable. */
    static ISwustFrame openTimetable() throws Exception {
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn("5120140001", "zs123456"))
                .setup().get();
        // geted_course in dean_config turns true once the import has finished. Before that the
        // grid may still be empty.
        waitFor(() -> frame.getSharedPreferences("dean_config", 0).getBoolean("geted_course", false));
        return frame;
    }

    static RelativeLayout day(ISwustFrame frame, int weekday) {
        // Only Monday to Friday have columns. Weekday 1 gives the Monday layout and 5 the Friday
        // one, while 6 or 7 would throw ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.week_course_monday_layout, R.id.week_course_tuesday_layout, R.id.week_course_wednesday_layout,
                R.id.week_course_thursday_layout, R.id.week_course_friday_layout};
        return frame.findViewById(ids[weekday - 1]);
    }

    /** The block of the week grid whose text starts with the course name. */
    static TextView block(ISwustFrame frame, int weekday, String course) {
        RelativeLayout day = day(frame, weekday);
        // Block text is the name, an @ and the place. Matching the name plus @ keeps a name from
        // matching a longer one that starts with it.
        for (int i = 0; i < day.getChildCount(); i++)
            if (((TextView) day.getChildAt(i)).getText().toString().startsWith(course + "@"))
                return (TextView) day.getChildAt(i);
        // Failing here names the missing course instead of leaving a null for later.
        throw new AssertionError("no block " + course);
    }

    static Course course(ISwustFrame frame) {
        // The timetable fragment is looked up by its tag.
        return (Course) frame.getSupportFragmentManager().findFragmentByTag("Course");
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs the tasks that fall due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstShowImportsTheTimetableDrawsItAndUploadsIt() throws Exception {
        ISwustFrame frame = openTimetable();
        CourseDB physics = courses().queryForId("周4-3-5节-1-16周-大学物理-周平");
        assertEquals("2026-2027-1", physics.term);
        // Sections keep their range form, while weeks are expanded into smartWeeks.
        assertEquals("3-5", physics.sections);
        // a single week is kept as one number
        assertEquals("5", courses().queryForId("周5-10-11节-5-5周-形势与政策-吴敏").smartWeeks);
        // Thursday's block shows the name and room joined by @.
        assertEquals("大学物理@东3-110", block(frame, 4, "大学物理").getText().toString());
        // Tuesday has three courses but only two blocks, since 数据结构 and 计算机网络 share the 6-7 slot
        // and only one is drawn.
        assertEquals(2, day(frame, 2).getChildCount());
        assertEquals(8, courseCount());
        // the new rows go to the API once, marked as sent
        waitFor(() -> {
            JSONArray synced = server.server.data().getJSONObject("deanSync").getJSONObject("courses").getJSONArray("5120140001");
            return synced != null && synced.size() == 8;
        });
        // Every row is marked as sent once the upload has landed.
        for (CourseDB course : courses())
            assertEquals(1, course.isSubmit);
    }

    @Test
    public void aRefusedDeanLoginShowsTheDeanMessageAndLeavesTheFetchToTheNextShow() throws Exception {
        // A dean password changed on the server makes the login with the stored one fail.
        server.server.data().getJSONObject("dean").getJSONObject("students").getJSONObject("5120140001").put("password", "new654321");
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn("5120140001", "zs123456"))
                .setup().get();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored and the flag stays false.
        assertEquals(0, courseCount());
        assertFalse(frame.getSharedPreferences("dean_config", 0).getBoolean("geted_course", false));
        // The floating button menu stays visible after the failure.
        assertEquals(View.VISIBLE, frame.findViewById(R.id.fam).getVisibility());
    }

    @Test
    public void tappingACourseOpensItsDetail() throws Exception {
        ISwustFrame frame = openTimetable();
        // Monday's 1-2 block of 高等数学A opens CourseDetail with that row's key.
        block(frame, 1, "高等数学A").performClick();
        Intent detail = nextActivity();
        assertEquals(CourseDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("周1-1-2节-1-16周-高等数学A-陈静", detail.getStringExtra("course_detail"));
    }

    @Test
    public void theChosenTeachingWeekPicksTheSlotsCourseAndTheGalleryListsBoth() throws Exception {
        ISwustFrame frame = openTimetable();
        frame.findViewById(R.id.fab_set_week).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) dialog.findViewById(R.id.week)).setCurrentItem(2);
        // Index 2 of the week wheel is week 3, so the frame_config difference becomes the week of
        // the year minus 3.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        assertEquals(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 3,
                frame.getSharedPreferences("frame_config", 0).getInt("teach_week_difference", 0));
        // The title shows the chosen week.
        assertEquals("第3周", frame.getTitle().toString());

        // week 3: the Tuesday 6-7 slot shows 数据结构 (weeks 1-8), not 计算机网络 (9-16)
        block(frame, 2, "数据结构").performClick();
        Gallery gallery = ShadowDialog.getLatestDialog().findViewById(R.id.gallery);
        // The slot's gallery lists both courses in that slot.
        assertEquals(2, gallery.getAdapter().getCount());
        // The drawn course, at index 0, starts out selected.
        assertEquals(0, gallery.getSelectedItemPosition());
        // Clicking the second item opens 计算机网络's detail.
        gallery.performItemClick(null, 1, 1);
        assertEquals("周2-6-7节-9-16周-计算机网络-刘强", nextActivity().getStringExtra("course_detail"));
    }

    @Test
    public void theToggleShowsTheDayListsWhoseRowsOpenTheDetail() throws Exception {
        ISwustFrame frame = openTimetable();
        frame.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_course));
        idle(600);
        // The toggle hides the week grid in favour of the day pager.
        assertEquals(View.GONE, frame.findViewById(R.id.week_course_view).getVisibility());
        // the pager holds today's page and its neighbours: show Tuesday's
        frame.findViewById(R.id.tuesday_text_day).performClick();
        idle(600);
        ViewGroup pager = frame.findViewById(R.id.dean_course_day_viewpager);
        ListView tuesday = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.listview);
            // Tuesday's list is the only one with three rows. If no page had three, tuesday would
            // stay null and the click below would throw.
            if (list.getAdapter().getCount() == 3)
                tuesday = list;
        }
        // Row 0 is the first Tuesday course, 大学英语 in sections 1-2.
        tuesday.performItemClick(null, 0, 0);
        assertEquals("周2-1-2节-1-16周-大学英语-李华", nextActivity().getStringExtra("course_detail"));

        // Toggling again brings the week grid back.
        frame.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_course));
        idle(600);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.week_course_view).getVisibility());
    }

    @Test
    public void theAddButtonOpensAddCourseAndSharingCapturesTheTimetable() throws Exception {
        ISwustFrame frame = openTimetable();
        frame.findViewById(R.id.fab_add_course).performClick();
        // The add button starts AddCourseActivity.
        assertEquals(AddCourseActivity.class.getName(), nextActivity().getComponent().getClassName());
        frame.findViewById(R.id.fab_share).performClick();
        // the share stand-in reaches no medium
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCustomCourseFromTheFifthSectionIsDrawnInTheWeekGrid() throws Exception {
        ISwustFrame frame = openTimetable();
        // A row built by hand with every field the import fills, its key following the same
        // pattern, placed in section 5 on Wednesday.
        CourseDB noon = new CourseDB();
        noon.detail = "周3-5-5节-1-16周-文献检索-王明";
        noon.course_name = "文献检索";
        noon.place = "图书馆201";
        noon.teacher = "王明";
        noon.weekday = "3";
        noon.start_section = "5";
        noon.end_section = "5";
        noon.sections = "5";
        noon.weeks = "1-16";
        noon.start_week = "1";
        noon.end_week = "16";
        noon.smartWeeks = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16";
        noon.type = 2;
        noon.isSubmit = 1;
        courses().createOrUpdate(noon);
        // as when CustomCourse (through AddCourseActivity) comes back with RESULT_OK
        course(frame).onActivityResult(Course.REQUEST_CODE, Activity.RESULT_OK, null);
        idle(600);
        // The block appears in the Wednesday column with the library room.
        assertEquals("文献检索@图书馆201", block(frame, 3, "文献检索").getText().toString());
    }
}
