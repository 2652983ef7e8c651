/*
 * Lazily creates and caches one database helper per feature module and hands them out through a
 * single shared manager. Each getter checks its field for null, builds the helper from the
 * application context on first use, and returns that same object afterwards. As a result, everyone
 * who goes through getInstance shares one helper per database. The context is read from
 * AideApplication when the manager is first created, so that call relies on the application
 * instance being available. getCurrentStuId reads the stored user record through the frame helper.
 */
package org.norveria.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.norveria.database.dean.DeanDBHelper;
import org.norveria.database.deantch.DeanTchDBHelper;
import org.norveria.database.ecard.EcardDBHelper;
import org.norveria.database.frame.FrameDBHelper;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.lessonchat.LessonChatDBHelper;
import org.norveria.database.library.LibraryDBHelper;
import org.norveria.database.news.NewsDBHelper;
import org.norveria.database.open.OpenDBHelper;
import org.norveria.database.schcalendar.SCDBHelper;
import org.norveria.database.survey.SurveyDBHelper;
import org.norveria.database.taskbox.TaskBoxDBHelper;
import org.norveria.frame.AideApplication;

/**
 * 数据库管理器.
 * <p>
 * 保存所有数据库辅助类的实例, 并在需要时进行实例化.
 * <p>
 */
public class DBManager {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static DBManager instance = null;

    // 各模块DB类
    private FrameDBHelper frameHelper;
    private DeanDBHelper deanHelper;
    private DeanTchDBHelper deanTchHelper;
    private LibraryDBHelper libraryHelper;
    private EcardDBHelper ecardHelper;
    private NewsDBHelper newsHelper;
    private TaskBoxDBHelper taskBoxHelper;
    private OpenDBHelper openHelper;
    private SurveyDBHelper surveyHelper;
    private LessonChatDBHelper lessonChatHelper;
    /**
     * Served by getHelper, the one getter whose name does not follow its field.
     */
    private SCDBHelper scHelper;

    // Context
    private Context context = AideApplication.getInstance().getApplicationContext();

    /**
     * Private, so getInstance is the only way to get a manager.
     */
    private DBManager() {}

    /**
     * 获取 DBManager 的实例.
     *
     * @return DBManager 的实例
     */
    public static DBManager getInstance() {
        // The first call creates the manager; later calls return the same object.
        if (instance == null)
            instance = new DBManager();

        return instance;
    }

    /**
     * 获取 FrameDBHelper 的实例.
     *
     * @return FrameDBHelper 的实例
     */
    public FrameDBHelper getFrameHelper() {
        // Built from the application context rather than an activity, so the cached helper is not
        // tied to any one screen.
        if (frameHelper == null)
            frameHelper = new FrameDBHelper(context);

        return frameHelper;
    }

    /**
     * 获取 DeanDBHelper 的实例.
     *
     * @return DeanDBHelper 的实例
     */
    public DeanDBHelper getDeanHelper() {
        if (deanHelper == null)
            deanHelper = new DeanDBHelper(context);

        return deanHelper;
    }

    /**
     * 获取 DeanTchDBHelper 的实例.
     *
     * @return DeanTchDBHelper 的实例
     */
    public DeanTchDBHelper getDeanTchHelper() {
        if (deanTchHelper == null)
            deanTchHelper = new DeanTchDBHelper(context);

        return deanTchHelper;
    }

    /**
     * 获取 LibraryDBHelper 的实例.
     *
     * @return LibraryDBHelper 的实例
     */
    public LibraryDBHelper getLibraryHelper() {
        if (libraryHelper == null)
            libraryHelper = new LibraryDBHelper(context);

        return libraryHelper;
    }

    /**
     * 获取 EcardDBHelper 的实例.
     *
     * @return EcardDBHelper 的实例
     */
    public EcardDBHelper getEcardHelper() {
        if (ecardHelper == null)
            ecardHelper = new EcardDBHelper(context);

        return ecardHelper;
    }

    /**
     * 获取 NewsDBHelper 的实例.
     *
     * @return NewsDBHelper 的实例
     */
    public NewsDBHelper getNewsHelper() {
        if (newsHelper == null)
            newsHelper = new NewsDBHelper(context);

        return newsHelper;
    }


    /**
     * 获取 TaskBoxDBHelper 的实例.
     *
     * @return TaskBoxDBHelper 的实例
     */
    public TaskBoxDBHelper getTaskBoxHelper() {
        // TaskBoxBgTask and TaskBoxUtil both get their DAO and connection source here, so they
        // work on the same helper object.
        if (taskBoxHelper == null)
            taskBoxHelper = new TaskBoxDBHelper(context);

        return taskBoxHelper;
    }

    /**
     * 获取 SurveyDBHelper 的实例.
     *
     * @return SurveyDBHelper 的实例
     */
    public SurveyDBHelper getSurveyHelper() {
        if (surveyHelper == null)
            surveyHelper = new SurveyDBHelper(context);

        return surveyHelper;
    }

    /**
     * 获取 OpenDBHelper 的实例.
     *
     * @return OpenDBHelper 的实例
     */
    public OpenDBHelper getOpenHelper() {
        if (openHelper == null)
            openHelper = new OpenDBHelper(context);

        return openHelper;
    }

    /**
     * 获取 LessonChatDBHelper 的实例.
     *
     * @return LessonChatDBHelper 的实例
     */
    public LessonChatDBHelper getLessonChatHelper() {
        if (lessonChatHelper == null)
            lessonChatHelper = new LessonChatDBHelper(context);

        return lessonChatHelper;
    }

    /**
     * 获取校历的 SCDBHelper 的实例.
     *
     * @return SCDBHelper 的实例
     */
    public SCDBHelper getHelper() {
        // Same lazy pattern as the other getters: one SCDBHelper is created and then reused.
        if (scHelper == null)
            scHelper = new SCDBHelper(context);

        return scHelper;
    }

    /**
     * 获取当前的学号.
     *
     * @return 当前的学号, 没有用户信息时为 null
     */
    public String getCurrentStuId() {
        String stuId = null;
        try {
            // getInstance() returns this same object, because only one manager is ever created.
            Dao<UserInfoDB, String> userinfoDao = getInstance().getFrameHelper().getDao(UserInfoDB.class);
            // No stored user rows means there is no current user, so the result stays null.
            if (userinfoDao.countOf() == 0) {
                stuId = null;
            } else {
                // When there are several rows, only the first row from queryForAll is used, in
                // whatever order the DAO returns them.
                stuId = userinfoDao.queryForAll().get(0).user_stu_id;
            }
        } catch (SQLException e) {
            // On a database error the method returns null, the same as the empty case.
            e.printStackTrace();
        }
        return stuId;
    }
}
