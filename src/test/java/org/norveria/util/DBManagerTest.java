/*
 * Checks that each module's database helper, reached through DBManager, creates its tables, and
 * that writing a row again through ORMLite's createOrUpdate updates the row with the same id
 * instead of adding a second one. News channels, news items, tasks, task levels, surveys,
 * open-course history and calendar weeks are each checked this way. Every test gets its DAO from
 * the helper and writes through it. Then it counts or queries the table.
 */
package org.norveria.util;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.database.news.NewsTable;
import org.norveria.database.open.OpenHistory;
import org.norveria.database.schcalendar.SCDB;
import org.norveria.database.survey.SurveyDB;
import org.norveria.database.taskbox.TaskDB;
import org.norveria.database.taskbox.TaskLevelDB;
import org.norveria.testing.ServerRule;
import org.robolectric.RobolectricTestRunner;

/** Each module's helper creates its tables; rows are keyed as the modules write them again. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * The rule clears the app's singletons before and after each test, including DBManager's, so
     * tables written in one test do not carry into the next.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final DBManager db = DBManager.getInstance();

    @Test
    public void newsKeepsOneRowPerChannelAndPerNewsItem() throws Exception {
        Dao<NewsDepartmentTable, Integer> channels = db.getNewsHelper().getDao(NewsDepartmentTable.class);
        NewsDepartmentTable channel = new NewsDepartmentTable();
        channel.channel_id = 1;
        // The second createOrUpdate finds channel_id 1 already stored and updates that row, so the
        // count stays at 1.
        channels.createOrUpdate(channel);
        channel.isCustomized = true;
        channels.createOrUpdate(channel);
        assertEquals(1, channels.countOf());
        Dao<NewsTable, String> news = db.getNewsHelper().getDao(NewsTable.class);
        NewsTable item = new NewsTable();
        item.news_id = "n1";
        item.news_title = "开学";
        // The same item is written twice unchanged. Looking it up by title shows that no duplicate
        // with another key appeared.
        news.createOrUpdate(item);
        news.createOrUpdate(item);
        assertEquals(1, news.queryForEq("news_title", "开学").size());
    }

    @Test
    public void taskBoxKeepsOneRowPerTaskAndOneLevel() throws Exception {
        Dao<TaskDB, String> tasks = db.getTaskBoxHelper().getDao(TaskDB.class);
        TaskDB task = new TaskDB();
        task.task_id = 3;
        tasks.createOrUpdate(task);
        tasks.createOrUpdate(task);
        Dao<TaskLevelDB, String> levels = db.getTaskBoxHelper().getDao(TaskLevelDB.class);
        // Two fresh TaskLevelDB objects carry the same default id, so the second write updates the
        // first and only one level row is kept.
        levels.createOrUpdate(new TaskLevelDB());
        levels.createOrUpdate(new TaskLevelDB());
        assertEquals(1, tasks.countOf());
        assertEquals(1, levels.countOf());
    }

    @Test
    public void surveysAreFoundPerUserAndSurvey() throws Exception {
        Dao<SurveyDB, String> surveys = db.getSurveyHelper().getDao(SurveyDB.class);
        // Both users get survey_id 7. The query asks for user and survey together, so it must find
        // exactly the second user's row.
        for (String user : new String[]{"5120140001", "5120140002"}) {
            SurveyDB survey = new SurveyDB();
            survey.survey_user_id = user;
            survey.survey_id = 7;
            surveys.createOrUpdate(survey);
        }
        assertEquals(1, surveys.queryBuilder().where().eq("survey_user_id", "5120140002").and()
                .eq("survey_id", 7).query().size());
    }

    @Test
    public void openHistoryIsDeletedByItsUrl() throws Exception {
        Dao<OpenHistory, String> history = db.getOpenHelper().getDao(OpenHistory.class);
        OpenHistory played = new OpenHistory();
        played.setVideo_url("http://open.example/v1");
        history.createOrUpdate(played);
        // Deleting by the URL works only while video_url is the table's id column.
        history.deleteById("http://open.example/v1");
        assertEquals(0, history.countOf());
    }

    @Test
    public void calendarKeepsOneRowPerWeek() throws Exception {
        Dao<SCDB, String> weeks = db.getHelper().getDao(SCDB.class);
        SCDB week = new SCDB();
        week.SC_id = 0;
        // Week 0 is stored first without days. The second write must replace dayArray in place,
        // which both asserts check.
        weeks.createOrUpdate(week);
        week.dayArray = "7,8,9,10,11,12,13";
        weeks.createOrUpdate(week);
        assertEquals("7,8,9,10,11,12,13", weeks.queryForAll().get(0).dayArray);
        assertEquals(1, weeks.countOf());
    }
}
