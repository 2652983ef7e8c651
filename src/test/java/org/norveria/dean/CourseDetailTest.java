/*
 * Drives the course detail screen for one imported timetable course, against the ServerRule test
 * server. Each test first opens the main frame so the timetable lands in the local course table,
 * then builds CourseDetail with that course's detail string as its extra. Deleting is checked on
 * the screen, in the local table and in the server's synced course list. Editing goes from the
 * detail through CustomCourse and back, and the detail must redraw from the returned result.
 */
package org.norveria.dean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.nextActivity;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.CourseDB;
import org.norveria.frame.R;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CourseDetailTest {

    // Key of one imported row: weekday 2, sections 6-7, weeks 1-8, then name and teacher. The
    // place is not part of it, which is why the place edit below keeps the same key.
    static final String DATA_STRUCTURES = "周2-6-7节-1-8周-数据结构-陈静";

    @Rule
    public ServerRule server = new ServerRule();

    /** The courses the API keeps for the student. */
    JSONArray synced() {
        // Reads the courses the server holds for the student after upload. The lookup gives null
        // until the first upload lands, hence the null checks before size().
        return server.server.data().getJSONObject("deanSync").getJSONObject("courses").getJSONArray("5120140001");
    }

    static CourseDetail openDetail(String detail) throws Exception {
        // Logs in and waits for the timetable import, so the row named by detail exists before
        // CourseDetail reads it.
        CourseTest.openTimetable();
        return Robolectric.buildActivity(CourseDetail.class,
                new Intent().putExtra(CourseDetail.EXTRA_COURSE_DETAIL, detail)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCourseAndDeletesItHereAndOnTheApi() throws Exception {
        CourseDetail detail = openDetail(DATA_STRUCTURES);
        // Waiting for all eight uploaded rows first means the later drop to seven comes from the
        // delete alone, not from an upload still under way.
        waitFor(() -> synced() != null && synced().size() == 8);
        assertEquals("数据结构", text(detail, R.id.course_name));
        assertEquals("东2-305", text(detail, R.id.course_place));
        assertEquals("陈静", text(detail, R.id.course_teacher));
        assertEquals("周二 6-7节", text(detail, R.id.course_section));
        assertEquals("1-8周", text(detail, R.id.course_week));
        assertEquals("14:00~15:35", text(detail, R.id.course_time));

        detail.findViewById(R.id.course_delete).performClick();
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.alert_dialog_btn_left).performClick();
        // After the confirm dialog's left button, the screen finishes with RESULT_OK and the row
        // is gone from the local table by its key.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertFalse(CourseTest.courses().idExists(DATA_STRUCTURES));
        waitFor(() -> synced().size() == 7);
    }

    @Test
    public void editingOpensCustomCourseWhoseSaveReplacesTheCourse() throws Exception {
        CourseDetail detail = openDetail(DATA_STRUCTURES);
        waitFor(() -> synced() != null && synced().size() == 8);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent edit = nextActivity();
        assertEquals(CustomCourse.class.getName(), edit.getComponent().getClassName());
        // The slot text reaches CustomCourse in the sections extra, in the same form the detail
        // screen shows.
        assertEquals("周二 6-7节", edit.getStringExtra("sections"));

        CustomCourse custom = Robolectric.buildActivity(CustomCourse.class, edit).setup().get();
        assertEquals("数据结构", ((EditText) custom.findViewById(R.id.course_name)).getText().toString());
        assertEquals("1-8周", text(custom, R.id.course_week));
        ((EditText) custom.findViewById(R.id.course_place)).setText("东2-101");
        // Only the place changes before complete is chosen.
        custom.onOptionsItemSelected(new RoboMenuItem(R.id.action_complete));
        // an edit asks first
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.alert_dialog_btn_left).performClick();
        assertTrue(custom.isFinishing());
        Intent result = shadowOf(custom).getResultIntent();
        // The key comes back unchanged because the place is not part of it.
        assertEquals(DATA_STRUCTURES, result.getStringExtra("course_detail"));
        CourseDB edited = CourseTest.courses().queryForId(result.getStringExtra("course_detail"));
        assertEquals("东2-101", edited.place);
        // The week range 1-8 is stored expanded into every week it covers.
        assertEquals("1,2,3,4,5,6,7,8", edited.smartWeeks);
        assertEquals("2026-2027-1", edited.term);
        // Type 2 is the value CourseTest also gives a course added by hand.
        assertEquals(2, edited.type);
        // Still eight rows: the edited row replaces the old one instead of adding a second.
        assertEquals(8, CourseTest.courses().countOf());
        // the API drops the old course and keeps the custom one
        waitFor(() -> {
            for (Object o : synced())
                if ("数据结构".equals(((JSONObject) o).getString("course_name")))
                    return "东2-101".equals(((JSONObject) o).getString("course_place")) && synced().size() == 8;
            return false;
        });

        // Handing CustomCourse's result to the detail makes it redraw the new place and pass
        // RESULT_OK on to its own caller.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, result);
        assertEquals("东2-101", text(detail, R.id.course_place));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
