/*
 * Exercises the app's push handling under Robolectric: broadcasts to the JPush and Baidu Frontia
 * receivers, the notice rows they store in the frame database, and the PushInfoActivity that lists
 * and sends notices. Opened notifications are raised with openJPushNotification, which returns the
 * activity intent they start. notices reads back every PushInfoDB row to check what was saved. The
 * teacher test seeds classes and a name list into the teaching database, picks a class from the
 * dialog grid that findGrid locates, and checks the message the test server received.
 */
package org.norveria.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.j256.ormlite.dao.Dao;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.Welcome;
import org.norveria.news.NewsDetail;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Returns every stored notice row; the tests that raise a single notification read index 0.
     */
    private static List<PushInfoDB> notices() throws Exception {
        Dao<PushInfoDB, ?> dao = DBManager.getInstance().getFrameHelper().getDao(PushInfoDB.class);
        return dao.queryForAll();
    }

    /** JPush's broadcast when the user opens one of its notifications. */
    private static Intent openJPushNotification(String title, String alert, String extra) throws Exception {
        // The extra carries the JSON the receiver parses to choose a target; the intent returned
        // is whichever activity the receiver started next.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        return ServerRule.nextActivity();
    }

    @Test
    public void openedNewsNotificationIsKeptAndOpensTheArticle() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        // The news extra routes to NewsDetail. departmentId arrives as the JSON string "1" but
        // must reach the intent as the int 1, and the alert text is saved as the notice content.
        Intent news = openJPushNotification("学校要闻", "运动会开幕", "{\"type\":\"news\",\"newsId\":\"7\",\"departmentId\":\"1\"}");
        assertEquals(NewsDetail.class.getName(), news.getComponent().getClassName());
        assertEquals("7", news.getStringExtra("mnews_id"));
        assertEquals(1, news.getIntExtra("departmentId", 0));
        assertEquals("运动会开幕", notices().get(0).notice_content);
    }

    @Test
    public void openedNoticeIsListedReadAndDeleted() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        // An empty JSON extra has no type, so this intent targets the notice list; it then starts
        // the activity the way a tap would.
        Intent intent = openJPushNotification("停电通知", "西6今晚停电", "{}");
        PushInfoActivity activity = Robolectric.buildActivity(PushInfoActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar).getVisibility()); // students send nothing
        ListView list = activity.findViewById(R.id.info_list);
        assertEquals(1, list.getCount());
        assertEquals("西6今晚停电", ((TextView) list.getChildAt(0).findViewById(R.id.info_detail)).getText().toString());
        // The row is marked read only after the list shows, so the test polls it instead of
        // asserting at once; the DAO's checked exception is rethrown unchecked to fit the lambda.
        waitFor(() -> {
            try {
                return notices().get(0).is_read;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // A long press raises a confirm dialog, and its left button deletes the row from the
        // database, after which the list shows its empty view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_btn_left).performClick();
        assertEquals(0, notices().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void frontiaPushBindsTheUserAndAClickOpensTheApp() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, "baidu-42"));
        // The broadcast is handled on the main looper, so the looper is idled before the stored
        // user id is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("baidu-42", PushUtils.getUserId(RuntimeEnvironment.getApplication()));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_CLICK)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, "选课通知")
                .putExtra(FrontiaPushMessageReceiver.EXTRA_DESCRIPTION, "选课下周一开始"));
        // A Frontia click carries only a title and a description; it opens Welcome with the
        // receiver's TAG flag set and saves the description as a notice.
        Intent welcome = ServerRule.nextActivity();
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra(ISwustPushMessageReceiver.TAG, false));
        assertEquals("选课下周一开始", notices().get(0).notice_content);
    }

    @Test
    public void teacherSendsANoticeToAClass() throws Exception {
        ServerRule.logIn("2005001", "cj123456");
        // the teacher's classes and their students, as the teacher's timetable keeps them
        Dao<TeacherClassDB, String> classes = DBManager.getInstance().getDeanTchHelper().getDao(TeacherClassDB.class);
        // The second class has a withdrawn marker as its time and no place, so the class dialog
        // must leave it out.
        String[][] rows = {{"c1", "10001", "数据结构", "周一3-4节", "东3-201"}, {"c2", "10002", "操作系统", "教学班已撤销", ""}};
        for (String[] row : rows) {
            TeacherClassDB c = new TeacherClassDB();
            c.id = row[0];
            c.coursenum = row[1];
            c.coursename = row[2];
            c.time = row[3];
            c.place = row[4];
            classes.create(c);
        }
        Dao<NameListDB, String> names = DBManager.getInstance().getDeanTchHelper().getDao(NameListDB.class);
        for (String number : new String[]{"5120140001", "5120140002"}) {
            NameListDB n = new NameListDB();
            // Each name-list row ties a student to a class through classnum, which matches
            // coursenum 10001 of the first class; the id joins class and student so it stays
            // unique.
            n.id = "10001" + number;
            n.classnum = "10001";
            n.stunum = number;
            names.create(n);
        }

        PushInfoActivity activity = Robolectric.buildActivity(PushInfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());
        activity.findViewById(R.id.addclass).performClick();
        GridView grid = findGrid(activity.classDialog.getWindow().getDecorView());
        assertEquals(1, grid.getCount()); // the withdrawn class is left out
        grid.performItemClick(null, 0, 0);
        TextView input = activity.findViewById(R.id.notice_id_edit);
        // Choosing the class writes an @ mention with the class name and time into the input, and
        // the teacher's text is then typed after it.
        assertEquals("@数据结构 [周一3-4节]", input.getText().toString());

        input.setText(input.getText() + " 下周一停课");
        activity.findViewById(R.id.notice_id_send).performClick();
        // The server records each push in its messages array. The recipients are the class's two
        // students in name-list order, the sender's own copy is stored under the course-notice
        // title, and the input is cleared after sending.
        JSONArray sent = server.server.data().getJSONArray("messages");
        waitFor(() -> sent.size() == 1);
        assertEquals("@数据结构 [周一3-4节] 下周一停课", sent.getJSONObject(0).getString("push_message"));
        assertEquals(Arrays.asList("5120140001", "5120140002"), sent.getJSONObject(0).getJSONArray("user_list").toJavaList(String.class));
        assertEquals("课程通知", notices().get(0).notice_title);
        assertEquals("", input.getText().toString());
    }

    /**
     * Depth-first search of the view tree that returns the first GridView found, or null when
     * there is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView)
            return (GridView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null)
                    return grid;
            }
        return null;
    }

    @Test
    public void openedNoticeWithNoStoredUserStillOpensTheList() throws Exception {
        // No user is logged in here, yet the opened notice must still be stored and listed.
        Intent intent = openJPushNotification("停电通知", "西6今晚停电", "{}");
        assertEquals(PushInfoActivity.class.getName(), intent.getComponent().getClassName());
        PushInfoActivity activity = Robolectric.buildActivity(PushInfoActivity.class, intent).setup().get();
        assertEquals(1, ((ListView) activity.findViewById(R.id.info_list)).getCount());
    }
}
