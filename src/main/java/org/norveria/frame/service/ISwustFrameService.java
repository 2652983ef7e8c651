/*
 * Background service driven by action strings sent with startService: a login action starts
 * library and e-card account work, a logout action has each module clear its stored data, and a
 * channel-update action fetches the news channel list from the server. Each start that carries an
 * action stores the application context in a field before dispatching, so the handler methods
 * depend on that order. Fetched channels are written as new rows through an ORMLite DAO and a
 * message is posted to the news frame's handler. A failed request is retried once per update
 * action, tracked by a flag shared with the callback.
 */
package org.norveria.frame.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.norveria.api.model.NewsChannelInfoList;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.dean.util.DeanBgTask;
import org.norveria.deantch.util.DeanTchBgTask;
import org.norveria.ecard.util.EcardBgTask;
import org.norveria.frame.AideApplication;
import org.norveria.library.util.LibraryBgTask;
import org.norveria.news.NewsFrame;
import org.norveria.news.util.NewsBgTask;
import org.norveria.taskbox.util.TaskBoxBgTask;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 后台服务类
 */

public class ISwustFrameService extends Service {
    /**
     * Frame start actions
     */
    public static final String FRAME_START_ACTION = "org.norveria.action.FRAME_START";

    /**
     * Frame exit actions
     */
    public static final String FRAME_EXIT_ACTION = "org.norveria.action.FRAME_EXIT";

    /***
     * User login and logout actions
     */
    public static final String USER_LOGIN_ACTION = "org.norveria.action.USER_LOGIN";
    public static final String USER_LOGOUT_ACTION = "org.norveria.action.USER_LOGOUT";

    /***
     * Update the new channels
     */
    public static final String UPDATE_NEWS_CHANNEL_ACTION =
            "org.norveria.action.UPDATE_NEWS_CHANNEL";

    /**
     * Assigned on every start command that carries an action; the login and logout handlers pass
     * it to the module tasks, so they only work after onStartCommand has set it.
     */
    private Context context;
    /**
     * Allows exactly one automatic retry of the channel request: it is cleared on each update
     * action and set before the retry is issued, so a second failure ends the chain.
     */
    private boolean newsChannelsRetried;

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays 0 when the intent or its action is null, so those starts return 0 without calling
        // the superclass.
        int result = 0;
        if (intent != null) {
            String action = intent.getAction();
            // if action null leave immediately
            if (action != null) {
                context = AideApplication.getInstance().getApplicationContext();
                if (USER_LOGIN_ACTION.equals(action)) {
                    onUserLogin();
                } else if (USER_LOGOUT_ACTION.equals(action)) {
                    onUserLogout();
                } else if (UPDATE_NEWS_CHANNEL_ACTION.equals(action)) {
                    // Sends message code 3 to the news frame handler before the request starts;
                    // the same code is sent again after new channels are stored.
                    NewsFrame.handler.sendEmptyMessage(3);
                    newsChannelsRetried = false;
                    requestNewsChannels();
                }
                // Reached for any non-null action, including actions matched by none of the
                // branches above, which then do nothing else.
                result = super.onStartCommand(intent, flags, startId);
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * User login success
     */
    private void onUserLogin() {
        new LibraryBgTask().loginWithSavedAccount();
        new EcardBgTask(context).verifyAccount();
    }

    /**
     * User logout
     */
    private void onUserLogout() {
        // clear data of dean
        new DeanBgTask(context).clearAllData();

        new DeanTchBgTask(context).clearAllData();

        // clear news
        new NewsBgTask().clearNewsTable();

        // clear data of library
        new LibraryBgTask().logout();

        // clear data of ecard
        new EcardBgTask(context).clearAllData();

        // clear data of task box
        new TaskBoxBgTask(context).clearCacheAndPrefs();
    }

    /**
     * Request the news channel list, retrying on failure
     */
    final void requestNewsChannels() {
        // The request runs asynchronously; the callback receives either the parsed
        // NewsChannelInfoList or a non-success status.
        HttpManager.getInstance().getApi().getChannelList("defaultNumber", new AsyncJsonApiResponseHandle(NewsChannelInfoList.class) {
            @Override
            public void onStatusWithData(Status status, Object info) {
                if (status == Status.SUCCESS && info != null) {
                    NewsChannelInfoList local_channel_list;

                    local_channel_list = (NewsChannelInfoList) info;
                    Log.i("Log", local_channel_list.toString());

                    final int COUNT = local_channel_list.getChannel_list().size();
                    try {
                        Dao<NewsDepartmentTable, Integer> newsDepartmentDao =
                                DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);

                        // Only channels beyond the number of rows already stored are added,
                        // matched by list position: with 5 rows stored and 8 channels returned,
                        // indices 5, 6 and 7 are written and the handler is notified; with 8 or
                        // more rows stored nothing is written and no message is sent.
                        if (newsDepartmentDao.countOf() < COUNT) {
                            for (int i = (int) newsDepartmentDao.countOf(); i < COUNT; ++i) {
                                NewsDepartmentTable newsDepartmentTable = new NewsDepartmentTable();
                                newsDepartmentTable.channel_id = local_channel_list.getChannel_list().get(i).getChannel_id();
                                newsDepartmentTable.channel_name = local_channel_list.getChannel_list().get(i).getChannel_name();

                                // Newly added channels start out neither customized nor
                                // default-customized.
                                newsDepartmentTable.isDefaultCustomized = false;
                                newsDepartmentTable.isCustomized = false;

                                newsDepartmentDao.createOrUpdate(newsDepartmentTable);
                            }
                            Message msg = new Message();
                            msg.what = 3;
                            NewsFrame.handler.sendMessage(msg);
                        }

                    } catch (SQLException e) {
                        // A database failure is only printed; it does not trigger the retry, which
                        // only follows a non-success status or null data.
                        e.printStackTrace();
                    }
                } else if (!newsChannelsRetried) {
                    // Any status other than SUCCESS, or null data, sends the same request once more.
                    newsChannelsRetried = true;
                    requestNewsChannels();
                }
            }
        });
    }
}
