/*
 * Starts ISwustFrameService with one action at a time and checks what it does to local storage.
 * For logout, a row is put in each module's database and a key in three preference files, and all
 * of them must end up empty. For login, an ecard row of another user must be removed. For the news
 * channel update, the channel table must match the server's channels and the news frame's handler
 * must get its messages. start builds the service and sends it one start command.
 */
package org.norveria.frame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.AccountDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.database.ecard.EcardData;
import org.norveria.database.library.LibraryAccount;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.database.news.NewsTable;
import org.norveria.database.taskbox.TaskDB;
import org.norveria.news.NewsFrame;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ISwustFrameServiceTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static void start(String action) {
        // create() followed by startCommand(0, 1) runs onCreate and onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(ISwustFrameService.class, new Intent(action)).create().startCommand(0, 1);
    }

    /**
     * The type parameter gives each call site a Dao for the table class without a cast.
     */
    private static <T> Dao<T, ?> dao(OrmLiteSqliteOpenHelper helper, Class<T> table) throws Exception {
        return helper.getDao(table);
    }

    /**
     * The owner string is used as both the name and the id of the card.
     */
    private static EcardData card(String owner) {
        EcardData card = new EcardData();
        card.userName = owner;
        card.userId = owner;
        return card;
    }

    @Test
    public void logoutClearsEveryModulesData() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        DBManager db = DBManager.getInstance();
        AccountDB dean = new AccountDB();
        dean.user_id = "5120140001";
        dean.password = "zs123456";
        // Each create below puts one row into a different module's helper, so every count checked
        // after logout starts at one.
        dao(db.getDeanHelper(), AccountDB.class).create(dean);
        TeacherClassDB teacherClass = new TeacherClassDB();
        teacherClass.id = "c1";
        dao(db.getDeanTchHelper(), TeacherClassDB.class).create(teacherClass);
        NewsTable news = new NewsTable();
        news.news_id = "7";
        dao(db.getNewsHelper(), NewsTable.class).create(news);
        LibraryAccount library = new LibraryAccount();
        library.user = "5120140001";
        dao(db.getLibraryHelper(), LibraryAccount.class).create(library);
        dao(db.getEcardHelper(), EcardData.class).create(card("5120140001"));
        TaskDB task = new TaskDB();
        task.task_id = 1;
        dao(db.getTaskBoxHelper(), TaskDB.class).create(task);
        Context app = RuntimeEnvironment.getApplication();
        // The "kept" key only makes each preference file non-empty; logout must remove it.
        for (String prefs : new String[]{"dean_config", "ecard_config", "taskbox_config"})
            app.getSharedPreferences(prefs, 0).edit().putBoolean("kept", true).commit();

        // The counts are checked right after startCommand returns, so the clearing is expected to
        // be done within the command.
        start(ISwustFrameService.USER_LOGOUT_ACTION);
        assertEquals(0, dao(db.getDeanHelper(), AccountDB.class).countOf());
        assertEquals(0, dao(db.getDeanTchHelper(), TeacherClassDB.class).countOf());
        assertEquals(0, dao(db.getNewsHelper(), NewsTable.class).countOf());
        assertEquals(0, dao(db.getLibraryHelper(), LibraryAccount.class).countOf());
        assertEquals(0, dao(db.getEcardHelper(), EcardData.class).countOf());
        assertEquals(0, dao(db.getTaskBoxHelper(), TaskDB.class).countOf());
        for (String prefs : new String[]{"dean_config", "ecard_config", "taskbox_config"})
            assertFalse(app.getSharedPreferences(prefs, 0).contains("kept"));
    }

    @Test
    public void loginDropsTheCardOfAnotherUser() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        Dao<EcardData, ?> cards = dao(DBManager.getInstance().getEcardHelper(), EcardData.class);
        // The card belongs to 5120140002 while the logged-in user is 5120140001.
        cards.create(card("5120140002"));
        start(ISwustFrameService.USER_LOGIN_ACTION);
        assertEquals(0, cards.countOf());
    }

    @Test
    public void newsChannelUpdateAppendsTheServersNewChannels() throws Exception {
        List<Integer> told = new ArrayList<>();
        // The handler records each message's what; the test expects exactly two messages, both
        // with what 3.
        NewsFrame.handler = new Handler(Looper.getMainLooper(), message -> told.add(message.what));
        start(ISwustFrameService.UPDATE_NEWS_CHANNEL_ACTION);
        Dao<NewsDepartmentTable, ?> channels = dao(DBManager.getInstance().getNewsHelper(), NewsDepartmentTable.class);
        // This is the number of channels the server offers; after the update the local table must
        // hold exactly that many.
        int all = server.server.data().getJSONObject("news").getJSONArray("channels").size();
        // The messages arrive asynchronously, so the test waits for both before counting rows.
        waitFor(() -> told.size() == 2);
        assertEquals(all, channels.countOf());
        assertTrue(told.stream().allMatch(what -> what == 3));
    }
}
