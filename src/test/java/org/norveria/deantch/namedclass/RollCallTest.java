/*
 * Exercises the roll-call screens of class 012100101, opened through NamedMainActivityTest's
 * helpers. It covers random, ordered and focused roll calls, the full and absent student lists,
 * taking an absence back, export to an xls workbook, and the random picker on its own. Tests set
 * absence counts straight into NameListDB. They read the results back from the database, from the
 * class's call_name_list on the test server, and from toasts.
 */
package org.norveria.deantch.namedclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norveria.deantch.NamedMainActivityTest.openClass;
import static org.norveria.deantch.NamedMainActivityTest.openClasses;
import static org.norveria.deantch.NamedMainActivityTest.rows;
import static org.norveria.deantch.NamedMainActivityTest.student;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.deantch.AbsentRecordDB;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.frame.R;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class RollCallTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** 数据结构 (the first class): 张三, 李梅, 王磊 and five more students, in the dean page's order. */
    static final String CLASS = "012100101";

    // Loads the student by student number + CLASS, overwrites the absence count and writes the row
    // back through the DAO.
    static void setAbsent(String number, int absent) throws Exception {
        NameListDB stu = student(number + CLASS);
        stu.absent = absent;
        DBManager.getInstance().getDeanTchHelper().getDao(NameListDB.class).update(stu);
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    // Asserts the class of the next started activity, then builds it from that same intent so its
    // extras reach the new screen.
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The server's roll-call records of the class. */
    JSONArray records() {
        JSONObject c = server.server.data().getJSONObject("classes").getJSONObject(CLASS);
        // Before anything is posted for the class there is no entry, so an empty array stands for
        // zero records.
        return c == null ? new JSONArray() : c.getJSONArray("call_name_list");
    }

    /** Types the count into the random roll call's dialog and confirms. */
    static void pickRandom(NamedWayActivity ways, String count) {
        ways.findViewById(R.id.randomlayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(count);
        // Idling the main looper lets the toast or the started activity that the confirm produces
        // become visible before the caller checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void randomRollCallTakesACountWithinTheClassSize() throws Exception {
        NamedWayActivity ways = openClass(openClasses(), 0);
        ways.findViewById(R.id.randomlayout).performClick();
        // The dialog opens with 1 as the default count.
        assertEquals("1", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text)).getText().toString());
        // 0 and 9 fall outside 1..8 for this 8-student class, and the empty text is rejected too.
        // Each gives the range toast and starts nothing.
        for (String wrong : new String[]{"0", "9", ""}) {
            pickRandom(ways, wrong);
            assertEquals("请在1~8之间选择人数", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(ways).getNextStartedActivity());
        }
        pickRandom(ways, "3");
        NamedActivity named = next(ways, NamedActivity.class);
        ListView names = list(named, R.id.namelvContact);
        assertEquals(3, names.getAdapter().getCount());
        Set<Object> picked = new HashSet<>();
        // Three rows with three different mstunum values show the picks are distinct students.
        for (int i = 0; i < 3; i++)
            picked.add(((Map<?, ?>) names.getAdapter().getItem(i)).get("mstunum"));
        assertEquals(3, picked.size());
        assertEquals(named.getString(R.string.named_ways1), named.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void randomPicksAreDistinctAndBelowTheTotal() {
        // The activity is only constructed, without setup, so pickRandom is called on its own.
        NamedWayActivity ways = Robolectric.buildActivity(NamedWayActivity.class).get();
        for (int run = 0; run < 50; run++) {
            // Picking 8 of 8 must yield a permutation of 0..7. The pick is random, so it is
            // repeated 50 times.
            ways.pickRandom(8, 8);
            Set<Integer> all = new HashSet<>();
            for (int i = 0; i < 8; i++)
                all.add(ways.randomIndexes[i]);
            assertEquals(8, all.size());
            assertTrue(all.stream().allMatch(i -> i >= 0 && i < 8));
        }
    }

    @Test
    public void orderRollCallSavesSyncsAndShowsThisTimesAbsentees() throws Exception {
        NamedWayActivity ways = openClass(openClasses(), 0);
        ways.findViewById(R.id.orderlayout).performClick();
        NamedActivity named = next(ways, NamedActivity.class);
        ListView names = list(named, R.id.namelvContact);
        assertEquals(8, names.getAdapter().getCount());
        // 李梅 and 王磊 are absent
        for (int row : new int[]{1, 2})
            ((CheckBox) names.getAdapter().getView(row, null, names).findViewById(R.id.checkBox1)).performClick();
        shadowOf(named).clickMenuItem(R.id.action_complete);

        assertEquals(1, student("5120140002" + CLASS).absent);
        assertEquals(1, student("5120140003" + CLASS).absent);
        assertEquals(0, student("5120140001" + CLASS).absent);
        Dao<TeacherClassDB, String> classes = DBManager.getInstance().getDeanTchHelper().getDao(TeacherClassDB.class);
        // Class 20261001's ordernum becomes 1 after one completed ordered roll call.
        assertEquals(1, classes.queryForId("20261001").ordernum);
        // Completing the roll call opens the list of this call's absentees. Two AbsentRecordDB
        // rows are saved, the first for 李梅.
        ThisTimeAbsentListActivity absent = next(named, ThisTimeAbsentListActivity.class);
        assertEquals(2, list(absent, R.id.absentContact).getAdapter().getCount());
        List<AbsentRecordDB> saved = rows(AbsentRecordDB.class);
        assertEquals(2, saved.size());
        assertEquals(CLASS, saved.get(0).coursenum);
        assertEquals("数据结构", saved.get(0).coursename);
        assertEquals("李梅", saved.get(0).stuname);

        // The sync finishes in the background. The server then holds one type-0 record per
        // absentee, 李梅 first.
        waitFor(() -> "点名信息同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, records().size());
        assertEquals("5120140002", records().getJSONObject(0).getString("user_number"));
        assertEquals(0, records().getJSONObject(0).getIntValue("call_name_type"));
    }

    @Test
    public void focusRollCallListsOnlyThoseAbsentBefore() throws Exception {
        NamedWayActivity ways = openClass(openClasses(), 0);
        ways.findViewById(R.id.absentlayout).performClick();
        // With nobody absent yet, the focus screen has no student list view at all.
        assertNull(next(ways, NamedActivity.class).findViewById(R.id.namelvContact));

        // Giving 王磊 two absences makes him the only student the focus list shows.
        setAbsent("5120140003", 2);
        ways.findViewById(R.id.absentlayout).performClick();
        ListView names = list(next(ways, NamedActivity.class), R.id.namelvContact);
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("王磊", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.stuname)).getText().toString());
    }

    @Test
    public void studentListsShowAllOrTheAbsentAndAnAbsenceCanBeTakenBack() throws Exception {
        NamedWayActivity ways = openClass(openClasses(), 0);
        ways.findViewById(R.id.allStuList).performClick();
        assertEquals(8, list(next(ways, StuListActivity.class), R.id.absentContact).getAdapter().getCount());

        setAbsent("5120140002", 1);
        setAbsent("5120140003", 2);
        ways.findViewById(R.id.absentlist).performClick();
        StuListActivity absent = next(ways, StuListActivity.class);
        ListView shown = list(absent, R.id.absentContact);
        assertEquals(2, shown.getAdapter().getCount());
        // The two rows' order is not fixed, so 王磊's position is found by name and 李梅 takes the
        // other.
        int wang = "王磊".equals(((Map<?, ?>) shown.getAdapter().getItem(0)).get("mstuname")) ? 0 : 1;

        // 王磊's 2 absences become 1 once the server took it back: the row stays
        TextView count = takeBack(shown, wang);
        waitFor(() -> student("5120140003" + CLASS).absent == 1);
        assertEquals("1", count.getText().toString());
        // 李梅's only absence: the row goes
        takeBack(shown, 1 - wang);
        waitFor(() -> student("5120140002" + CLASS).absent == 0);
        assertEquals(1, shown.getAdapter().getCount());
        // Each take-back posts a record, and the second one has type 1.
        waitFor(() -> records().size() == 2);
        assertEquals(1, records().getJSONObject(1).getIntValue("call_name_type"));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Long-presses the row and confirms taking one absence back; gives the row's count view. */
    static TextView takeBack(ListView shown, int row) {
        View view = shown.getAdapter().getView(row, null, shown);
        // The long-press listener is called directly with the adapter's row view. The count view
        // returned from that view is where the updated number is expected.
        shown.getOnItemLongClickListener().onItemLongClick(shown, view, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_left).performClick();
        return (TextView) view.findViewById(R.id.stuabsent);
    }

    @Test
    public void exportWritesTheClassAndItsAbsencesToAnXlsFile() throws Exception {
        NamedWayActivity ways = openClass(openClasses(), 0);
        ways.findViewById(R.id.export).performClick();
        // Nothing is exported before a roll call has taken place.
        assertEquals("尚无最新点名信息,请点名后再导出", ShadowToast.getTextOfLatestToast());

        // One absence plus one matching record give the workbook a single absence to write.
        setAbsent("5120140003", 1);
        AbsentRecordDB record = new AbsentRecordDB();
        record.coursename = "数据结构";
        record.coursenum = CLASS;
        record.stunum = "5120140003";
        record.stuname = "王磊";
        record.stuclass = "土木1401";
        record.absent = 1;
        record.time = "2026年12月16日   08:00:00";
        DBManager.getInstance().getDeanTchHelper().getDao(AbsentRecordDB.class).create(record);
        ways.findViewById(R.id.export).performClick();
        Intent view = shadowOf(ways).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertTrue(view.getData().getPath().contains("/norveria/document/数据结构点名结果"));
        // Exporting clears the isnamed flag; reading it with a default of true shows it is stored
        // as false.
        assertFalse(ways.getSharedPreferences("export_result", 0).getBoolean("isnamed", true));

        Workbook book = Workbook.getWorkbook(new File(view.getData().getPath()));
        Sheet names = book.getSheet("点名结果");
        // Sheet 点名结果 has a header row plus the 8 students. jxl's getCell takes column then row, so
        // (1, 3) is 王磊's name and (4, 3) his absence count.
        assertEquals(9, names.getRows());
        assertEquals("学号", names.getCell(0, 0).getContents());
        assertEquals("王磊", names.getCell(1, 3).getContents());
        assertEquals("1", names.getCell(4, 3).getContents());
        Sheet records = book.getSheet("缺勤记录");
        // Sheet 缺勤记录 has a header row plus the one record, with the student number in column 1 and
        // the time in column 5.
        assertEquals(2, records.getRows());
        assertEquals("5120140003", records.getCell(1, 1).getContents());
        assertEquals(record.time, records.getCell(5, 1).getContents());
        book.close();
    }

    @Test
    public void anAbsenceTheServerDidNotTakeBackStays() throws Exception {
        NamedWayActivity ways = openClass(openClasses(), 0);
        setAbsent("5120140003", 2);
        ways.findViewById(R.id.absentlist).performClick();
        ListView shown = list(next(ways, StuListActivity.class), R.id.absentContact);
        // the teacher's password was changed on another device: the app's login is refused
        server.server.data().getJSONObject("users").getJSONObject("2005001").put("user_password", "changed");
        // Clearing earlier toasts makes the wait below match only the toast from this take-back.
        ShadowToast.reset();
        TextView count = takeBack(shown, 0);
        waitFor(() -> ways.getString(R.string.system_busy).equals(ShadowToast.getTextOfLatestToast()));
        // The refused take-back leaves the stored count, the shown count and the server records
        // unchanged.
        assertEquals(2, student("5120140003" + CLASS).absent);
        assertEquals("2", count.getText().toString());
        assertEquals(0, records().size());
    }

    @Test
    public void randomRollCallOfMoreThanAHundredStudents() {
        NamedWayActivity ways = Robolectric.buildActivity(NamedWayActivity.class).get();
        // Picking 120 of 150 students must fill the first 120 indexes with distinct values.
        ways.pickRandom(150, 120);
        assertEquals(120, java.util.Arrays.stream(ways.randomIndexes, 0, 120).distinct().count());
    }
}
