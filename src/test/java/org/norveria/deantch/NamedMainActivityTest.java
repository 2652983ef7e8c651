/*
 * Checks the roll call's home. It is reached from the frame's plugin grid and reads the teacher's
 * classes and student lists from the dean pages into TeacherClassDB and NameListDB. It posts those
 * classes to the app's own API on the test server, refreshes on demand and opens a class's
 * roll-call ways. Its static helpers rows, student, openClasses and openClass are also imported by
 * RollCallTest. Their waits fix the starting state there at 3 classes and 19 students. The tap
 * helper reads the started activity through ServerRule.nextActivity.
 */
package org.norveria.deantch;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.deantch.namedclass.NamedWayActivity;
import org.norveria.deantch.util.DeanTchUtils;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.util.Plugin;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class NamedMainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    // Returns every row of a teacher table. Checked exceptions are rethrown unchecked so the
    // method can be called from waitFor lambdas.
    public static <T> List<T> rows(Class<T> table) {
        try {
            return DBManager.getInstance().getDeanTchHelper().getDao(table).queryForAll();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A student of a class, by student number + class number. */
    public static NameListDB student(String id) {
        try {
            // The explicit type arguments give a DAO keyed by String. The key is the student
            // number followed by the class number, for example "5120140001" + "012100101".
            return DBManager.getInstance().getDeanTchHelper().<com.j256.ormlite.dao.Dao<NameListDB, String>, NameListDB>getDao(NameListDB.class).queryForId(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The teacher's classes, as the roll call's home shows them once the dean pages are read. */
    static NamedMainActivity openClasses(Intent intent) throws Exception {
        NamedMainActivity main = Robolectric.buildActivity(NamedMainActivity.class, intent).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lvContact);
        // The class rows arrive first, then the list's adapter and the 19 student rows. Each is
        // filled in the background, hence the two polls.
        waitFor(() -> rows(TeacherClassDB.class).size() == 3);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && rows(NameListDB.class).size() == 19);
        return main;
    }

    /** Logs the teacher in (the timetable tab logs in to the dean system) and opens the roll call's home. */
    public static NamedMainActivity openClasses() throws Exception {
        // The frame is built only to log in. Its teacher AccountDB row appearing shows the dean
        // login has finished, and the frame itself is not kept.
        Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn("2005001", "cj123456")).setup();
        waitFor(() -> rows(org.norveria.database.deantch.AccountDB.class).size() == 1);
        return openClasses(new Intent());
    }

    /** Taps the class at the position and opens its roll-call ways. */
    public static NamedWayActivity openClass(NamedMainActivity main, int position) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.lvContact);
        // The row's view comes from the adapter, as a real tap would deliver it, and the activity
        // that tap starts is then built and set up.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Robolectric.buildActivity(NamedWayActivity.class, ServerRule.nextActivity()).setup().get();
    }

    @Test
    public void pluginListsTheTeachersClassesWithTheirStudentsAndPostsThem() throws Exception {
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn("2005001", "cj123456")).setup().get();
        waitFor(() -> rows(org.norveria.database.deantch.AccountDB.class).size() == 1);
        ((TabHost) frame.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // A one-element array lets the polling lambda hand back the grid it found.
        GridView[] grid = new GridView[1];
        waitFor(() -> (grid[0] = (GridView) frame.findViewById(R.id.plugin_grid)) != null && grid[0].getAdapter().getCount() > 0);
        int roll = -1;
        // Scans the grid for the plugin whose entry class is NamedMainActivity. If several match,
        // the last one is used.
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++)
            if (NamedMainActivity.class.getName().equals(((Plugin) grid[0].getAdapter().getItem(i)).getEntryClass()))
                roll = i;
        grid[0].performItemClick(grid[0].getAdapter().getView(roll, null, grid[0]), roll, roll);
        NamedMainActivity main = openClasses(ServerRule.nextActivity());

        // the withdrawn class is dropped; rows read from the class page
        ListView list = (ListView) main.findViewById(R.id.lvContact);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.coursename);
        assertEquals("数据结构", name.getText().toString());
        TeacherClassDB first = rows(TeacherClassDB.class).get(0);
        assertEquals("012100101", first.coursenum);
        // The first class lists 8 students. Its two lesson times are joined by a single space.
        assertEquals(8, first.stunum);
        assertEquals("30001", first.TSK);
        assertEquals("周一1-2节 周三3-4节", first.time);
        NameListDB zhang = student("5120140001012100101");
        assertEquals("张三", zhang.stuname);
        assertEquals("计科1401", zhang.stuclass);

        // posted to the own API: each class and its students (each class's list, as it arrives,
        // posts all classes again, so a class's students may first be posted as an empty list)
        JSONObject classes = server.server.data().getJSONObject("classes");
        // These are the six students expected under class 012100201.
        JSONArray students = JSONArray.parseArray("[\"5120140004\",\"5120140010\",\"5120140011\",\"5120140012\",\"5120140013\",\"5120140014\"]");
        // The whole user list is compared, so the wait outlasts an early post of the class with an
        // empty list.
        waitFor(() -> classes.size() == 3 && classes.getJSONObject("012100201").containsKey("class_name")
                && students.equals(classes.getJSONObject("012100201").getJSONArray("users")));
        assertEquals("操作系统", classes.getJSONObject("012100201").getString("class_name"));

        // a tap opens the class's roll-call ways
        NamedWayActivity ways = openClass(main, 1);
        assertEquals("012100201", ways.getIntent().getStringExtra("courseNum"));
        // Opening a class leaves its student count and class id in DeanTchUtils' static fields.
        assertEquals(6, DeanTchUtils.stuCount);
        assertEquals("20261002", DeanTchUtils.teacherClassId);
    }

    @Test
    public void refreshReadsTheClassPageAgainAndShareIsOffered() throws Exception {
        NamedMainActivity main = openClasses();
        // With the fourth teaching entry no longer withdrawn, the refresh should store 4 classes
        // instead of 3.
        server.server.data().getJSONObject("dean").getJSONObject("teaching").getJSONArray("2005001")
                .getJSONObject(3).remove("withdrawn");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitFor(() -> rows(TeacherClassDB.class).size() == 4);
        shadowOf(main).clickMenuItem(R.id.action_share);
        // The share action shows this failure toast here.
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAClassRestoresItsAbsencesFromTheServer() throws Exception {
        // 5120140003 has two type-0 records and one type-1 record, and 5120140005 has one type-0
        // record. The assertions below expect counts of 2 - 1 = 1 and 1.
        JSONArray records = JSONArray.parseArray("[{\"user_number\":\"5120140003\",\"call_name_type\":0,\"call_name_time\":1},"
                + "{\"user_number\":\"5120140003\",\"call_name_type\":0,\"call_name_time\":2},"
                + "{\"user_number\":\"5120140003\",\"call_name_type\":1,\"call_name_time\":3},"
                + "{\"user_number\":\"5120140005\",\"call_name_type\":0,\"call_name_time\":4}]");
        JSONObject posted = new JSONObject();
        posted.put("teacher", "2005001");
        posted.put("call_name_list", records);
        // The records sit on the server under the class number before the class is opened, as if
        // they had been posted earlier.
        server.server.data().getJSONObject("classes").put("012100101", posted);
        openClass(openClasses(), 0);
        // The absences are restored in the background, so the test polls on one student and then
        // checks the others directly.
        waitFor(() -> student("5120140005012100101").absent == 1);
        assertEquals(1, student("5120140003012100101").absent);
        assertEquals(0, student("5120140001012100101").absent);
    }
}
