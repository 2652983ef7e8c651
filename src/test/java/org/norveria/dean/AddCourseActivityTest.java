/*
 * Drives adding courses after logging in. search fills the list from the server's course data, and
 * a row's add button stores that course locally and sets RESULT_OK. The custom path opens
 * CustomCourse, which refuses to save until a name and a time are set. It takes the time from a
 * dialog of three wheels and the weeks from a week dialog, then saves the course and syncs it to
 * the server. The same course entered a second time is refused. wheel and confirm drive those
 * dialogs.
 */
package org.norveria.dean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.nextActivity;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.CourseDB;
import org.norveria.dean.wheel.widget.WheelView;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCourseActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    static AddCourseActivity open() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        return Robolectric.buildActivity(AddCourseActivity.class).setup().get();
    }

    static void search(AddCourseActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.add_course_search_text)).setText(text);
        activity.findViewById(R.id.add_course_search).performClick();
    }

    @Test
    public void searchListsTheApisCoursesAndAddsOne() throws Exception {
        AddCourseActivity activity = open();
        ListView list = activity.findViewById(R.id.add_course_list);
        search(activity, "数据");
        // The query 数据 matches exactly one course on the server.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("东2-305", ((TextView) row.findViewById(R.id.add_course_list_item_site)).getText().toString());
        assertEquals("周二 6-7节", ((TextView) row.findViewById(R.id.add_course_list_item_time)).getText().toString());
        row.findViewById(R.id.add_course_list_item_add).performClick();
        // Idling lets the work posted by the add click finish before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The local id joins the name, '@', the place and the teacher, giving "数据结构@东2-305陈静".
        CourseDB added = CourseTest.courses().queryForId("数据结构@东2-305陈静");
        assertEquals("1,2,3,4,5,6,7,8", added.smartWeeks);
        assertEquals("2026-2027-1", added.term);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        search(activity, "量子力学");
        // A search with no match empties the list and shows the empty view.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    static void wheel(AlertDialog dialog, int id, int item) {
        ((WheelView) dialog.findViewById(id)).setCurrentItem(item);
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the effects of the click, such as a dismissal or a toast, are
        // processed before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCustomCourseIsCheckedPickedOnTheWheelsAndTheWeekGridAndSavedOnce() throws Exception {
        AddCourseActivity activity = open();
        activity.findViewById(R.id.add_course_custom).performClick();
        Intent intent = nextActivity();
        CustomCourse custom = Robolectric.buildActivity(CustomCourse.class, intent).setup().get();
        assertEquals("添加课程", custom.getTitle().toString());
        // Checks run in order: the name is asked for first, and the time is asked for once the
        // text fields are filled.
        custom.onOptionsItemSelected(new RoboMenuItem(R.id.action_complete));
        assertEquals("请输入课程名", ShadowToast.getTextOfLatestToast());
        ((EditText) custom.findViewById(R.id.course_name)).setText("编译原理");
        ((EditText) custom.findViewById(R.id.course_place)).setText("东2-110");
        ((EditText) custom.findViewById(R.id.course_teacher)).setText("张伟");
        custom.onOptionsItemSelected(new RoboMenuItem(R.id.action_complete));
        assertEquals("请选择上课时间", ShadowToast.getTextOfLatestToast());

        custom.findViewById(R.id.section).performClick();
        AlertDialog sections = ShadowAlertDialog.getLatestAlertDialog();
        // Wheel indexes start at zero: weekday 4 is 周五, and sections 9 and 10 are sections 10 and
        // 11.
        wheel(sections, R.id.weekday, 4);
        wheel(sections, R.id.first_section, 9);
        // the end section follows a later start
        assertEquals(9, ((WheelView) sections.findViewById(R.id.second_section)).getCurrentItem());
        wheel(sections, R.id.second_section, 10);
        confirm(sections);
        assertEquals("周五 10-11节", ((TextView) custom.findViewById(R.id.course_section)).getText().toString());

        custom.findViewById(R.id.week).performClick();
        AlertDialog weeks = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no week chosen keeps the dialog open and shows a toast.
        confirm(weeks);
        assertEquals("上课周数不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(weeks.isShowing());
        // single_week picks the odd weeks from 1 to 25, thirteen weeks in all.
        weeks.findViewById(R.id.single_week).performClick();
        confirm(weeks);
        assertEquals("1,3,5,7,9,11,13,15,17,19,21,23,25周", ((TextView) custom.findViewById(R.id.course_week)).getText().toString());

        custom.onOptionsItemSelected(new RoboMenuItem(R.id.action_complete));
        assertTrue(custom.isFinishing());
        // The custom id joins 周 with the day number, the section range, the week text, the name
        // and the teacher with '-'; the place is not part of it.
        CourseDB saved = CourseTest.courses().queryForId("周5-10-11节-1,3,5,7,9,11,13,15,17,19,21,23,25周-编译原理-张伟");
        assertEquals(2, saved.type);
        // end_week is the last week in the list, 25.
        assertEquals("25", saved.end_week);
        // Feeds CustomCourse's result back to the add screen, which then sets RESULT_OK itself.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving also uploads this user's courses to the server under deanSync.
        waitFor(() -> server.server.data().getJSONObject("deanSync").getJSONObject("courses")
                .getJSONArray("5120140001") != null);

        // the same course again is refused
        CustomCourse again = Robolectric.buildActivity(CustomCourse.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.course_name)).setText("编译原理");
        ((EditText) again.findViewById(R.id.course_place)).setText("东2-110");
        ((EditText) again.findViewById(R.id.course_teacher)).setText("张伟");
        ((TextView) again.findViewById(R.id.course_section)).setText("周五 10-11节");
        ((TextView) again.findViewById(R.id.course_week)).setText("1,3,5,7,9,11,13,15,17,19,21,23,25周");
        // The duplicate is detected from fields filled in directly, with the dialogs never opened.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_complete));
        assertEquals("该课程已经存在", ShadowToast.getTextOfLatestToast());
    }
}
