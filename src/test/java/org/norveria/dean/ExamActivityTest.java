/*
 * Tests the exam list against the exams the ServerRule test server holds for the student.
 * openExams goes through the dean login by way of ScoreActivityTest.loggedInTarget and waits for
 * the empty view to hide. Cells are read by asking the adapter for fresh row views. A refresh
 * re-reads the server list, so edits there show up as added or removed rows. A final exam three
 * days ahead also brings a notification whose content intent reopens ExamActivity.
 */
package org.norveria.dean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

    /**
     * Exam dates use slashes. The same pattern parses the expected dates and formats a new exam's
     * date.
     */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Rule
    public ServerRule server = new ServerRule();

    /** The exam list after the login; not laid out, as the list's adapter counts the rows that the pages rewrite from their thread. */
    static ExamActivity openExams() throws Exception {
        ExamActivity exams = Robolectric.buildActivity(ExamActivity.class,
                ScoreActivityTest.loggedInTarget(ExamActivity.class)).create().start().resume().get();
        // The empty view hides once rows have arrived.
        waitFor(() -> exams.findViewById(R.id.empty).getVisibility() == View.GONE);
        return exams;
    }

    static ListView list(ExamActivity exams) {
        return exams.findViewById(R.id.exam_listview);
    }

    static String cell(ExamActivity exams, int row, int id) {
        // getView with no view to reuse builds a fresh row, since the list is never laid out.
        View view = list(exams).getAdapter().getView(row, null, list(exams));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The days from today to the date, or the check mark once it is past. */
    static String daysLeft(String date) {
        // Whole days from today to the date. An exam three days ahead gives 3, one held today
        // gives 0, and one already past gives the check mark.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date, DATE));
        return days < 0 ? "✓" : String.valueOf(days);
    }

    @Test
    public void listsTheExamsByNumberWithTheDaysLeft() throws Exception {
        ExamActivity exams = openExams();
        assertEquals(4, list(exams).getAdapter().getCount());
        assertEquals("高等数学A", cell(exams, 0, R.id.exam_name));
        // Expected values come from daysLeft, so they follow today's date.
        assertEquals(daysLeft("2027/01/11"), cell(exams, 0, R.id.exam_num));
        assertEquals("东1-101", cell(exams, 0, R.id.exam_place));
        assertEquals("12", cell(exams, 0, R.id.seat_number));
        assertEquals("大学物理", cell(exams, 3, R.id.exam_name));
        assertEquals(daysLeft("2026/11/05"), cell(exams, 3, R.id.exam_num));
    }

    @Test
    public void refreshBringsANewFinalExamAndItsNotification() throws Exception {
        ExamActivity exams = openExams();
        String date = LocalDate.now().plusDays(3).format(DATE);
        // The new final exam is built from a JSON text with single-quoted keys, and the date three
        // days ahead is added after.
        JSONObject exam = JSONObject.parseObject("{table:'finalExamTable',number:'5',name:'计算机网络',week:'20',"
                + "event:'期末考试',time:'14:00-16:00',place:'东2-306',seat:'30',building:'东区第二教学楼'}");
        exam.put("date", date);
        server.server.data().getJSONObject("dean").getJSONObject("exams").getJSONArray("5120140001").add(exam);
        exams.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The refresh ends by posting notification 2 for the near final exam.
        waitFor(() -> shadowOf(manager).getNotification(2) != null);
        assertEquals(5, list(exams).getAdapter().getCount());
        assertEquals("3", cell(exams, 4, R.id.exam_num));
        Notification notification = shadowOf(manager).getNotification(2);
        // The text joins the date, the course name and the days left, here 3.
        assertEquals(date + "的计算机网络考试,还有3天", shadowOf(notification).getContentText().toString());
        assertEquals(ExamActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDroppedOrUndatedFinalExamBringsNoReminder() throws Exception {
        ExamActivity exams = openExams();
        // Waiting for the first load to finish means the edits below are seen only by the refresh.
        waitFor(() -> !exams.progressDialog.isShowing());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        JSONArray listed = server.server.data().getJSONObject("dean").getJSONObject("exams").getJSONArray("5120140001");
        // 大学英语's final exam is no longer listed
        listed.remove(2);
        exams.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> !exams.progressDialog.isShowing());
        assertEquals(3, list(exams).getAdapter().getCount());
        // No notification 2 exists after the refresh.
        assertNull(shadowOf(manager).getNotification(2));
        // a new final exam whose date is not set yet
        listed.add(JSONObject.parseObject(
                "{table:'finalExamTable',number:'5',name:'计算机网络',week:'20',event:'期末考试',date:'',time:'',place:'',seat:'',building:''}"));
        // With an empty date and place, the row is still listed but no reminder follows.
        exams.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> !exams.progressDialog.isShowing());
        assertEquals(4, list(exams).getAdapter().getCount());
        assertNull(shadowOf(manager).getNotification(2));
    }
}
