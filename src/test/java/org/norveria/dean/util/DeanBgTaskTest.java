/*
 * Checks that the student's background refresh fills the dean tables from ServerRule's test
 * server, and that the frame service's logout action empties them. The test logs in, runs the
 * refresh and polls until the exam and score rows arrive. It then seeds two preference files and
 * starts ISwustFrameService with the logout intent. Finally it checks the three tables, both
 * preference files and the course widget's update broadcast.
 */
package org.norveria.dean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.AccountDB;
import org.norveria.database.dean.ExamDB;
import org.norveria.database.dean.ScoreDB;
import org.norveria.dean.widget.CourseWidgetService;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeanBgTaskTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Counts the rows of a dean table through the dean helper's DAO. Checked exceptions are
     * rethrown unchecked so the method can be called inside waitFor lambdas.
     */
    static long count(Class<?> table) {
        try {
            Dao<?, ?> dao = DBManager.getInstance().getDeanHelper().getDao(table);
            return dao.countOf();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theDailyRefreshFetchesExamsAndScoresAndLogoutClearsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerRule.logIn("5120140001", "zs123456");
        new DeanBgTask(app).refreshWebData(true, true);
        // The refresh finishes in the background, so the test polls until 4 exams and 14 scores
        // are stored.
        waitFor(() -> count(ExamDB.class) == 4 && count(ScoreDB.class) == 14);
        assertEquals(1, count(AccountDB.class));
        // Both preference files get an entry first, so the assertions below can see that logout
        // empties them.
        app.getSharedPreferences("dean_config", 0).edit().putBoolean("geted_course", true).commit();
        app.getSharedPreferences("dean_week_course_bg", 0).edit().putInt("高等数学A", 3).commit();

        // startCommand hands the logout intent to a freshly created service.
        Robolectric.buildService(ISwustFrameService.class, new Intent(ISwustFrameService.USER_LOGOUT_ACTION))
                .create().startCommand(0, 1);
        assertEquals(0, count(ExamDB.class) + count(ScoreDB.class) + count(AccountDB.class));
        assertTrue(app.getSharedPreferences("dean_config", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("dean_week_course_bg", 0).getAll().isEmpty());
        // Logout must also broadcast the course widget's update action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> CourseWidgetService.UPDATE_ACTION.equals(intent.getAction())));
    }
}
