/*
 * Holds the name of the task-box preferences file and key names for rank display flags. It also
 * has a static copy of the table-clearing routine, so callers without a TaskBoxBgTask instance can
 * empty the TaskDB and TaskLevelDB tables.
 */
package org.norveria.taskbox.util;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.norveria.database.taskbox.TaskDB;
import org.norveria.database.taskbox.TaskLevelDB;
import org.norveria.util.DBManager;

public class TaskBoxUtil {
    /**
     * File name that TaskBoxBgTask passes to getSharedPreferences before clearing it.
     */
    public static final String PREF_FILE = "taskbox_config";

    public static final String SHOW_TASKBOX_RANK = "taskbox_show_rank";

    public static final String SHOW_ADSWALL_RANK = "show_adswall_rank";

    public static final String SHOW_VIDEOADS_RANK = "show_videoads_rank";

    public static final String SHOW_DAYSIGN_RANK = "show_daysign_rank";

    /**
     * 清除任务相关的Table
     */
    public static void clearTables() {

        try {
            // Same order and error handling as in TaskBoxBgTask: if the first table fails, the
            // second is left untouched.
            TableUtils.clearTable(DBManager.getInstance().getTaskBoxHelper().getConnectionSource(), TaskDB.class);
            TableUtils.clearTable(DBManager.getInstance().getTaskBoxHelper().getConnectionSource(), TaskLevelDB.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

}
