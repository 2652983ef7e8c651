/*
 * Clears local task-box storage and refills the task table from the server. clearCacheAndPrefs
 * empties the TaskDB and TaskLevelDB tables, then wipes the preferences file named by
 * TaskBoxUtil.PREF_FILE. fetchTaskList first gets the TaskDB DAO from DBManager's task-box helper,
 * then sends an asynchronous request. The response callback turns each TaskInfo into a TaskDB row
 * and upserts it. The public list fields and the DAO field are shared with that callback, so the
 * lists stay null until a successful response arrives.
 */
package org.norveria.taskbox.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import org.norveria.api.model.Status;
import org.norveria.api.model.TaskInfo;
import org.norveria.api.model.TaskInfoList;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.taskbox.TaskDB;
import org.norveria.database.taskbox.TaskLevelDB;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class TaskBoxBgTask {

    /**
     * Used only to open the preferences file in clearCacheAndPrefs.
     */
    private Context context;
    /**
     * Assigned at the start of fetchTaskList, before the request is sent, and read later inside
     * the response callback.
     */
    Dao<TaskDB, String> taskDao;

    /**
     * Holds the last successful response; null until a SUCCESS callback has run.
     */
    public TaskInfoList taskInfoList;
    public List<TaskInfo> taskList;

    public TaskBoxBgTask(Context context) {
        this.context = context;
    }

    /**
     * 清除相应的缓存
     */
    public void clearCacheAndPrefs() {

        // 1.清除数据库
        clearTables();

        //2.清除所有SharePrevence
        SharedPreferences pref = context.getSharedPreferences(TaskBoxUtil.PREF_FILE,
                Context.MODE_PRIVATE);
        // clear() removes every key in the file, and apply() writes it in the background, so this
        // method returns before the file on disk changes.
        pref.edit().clear().apply();
    }

    /**
     * 清除任务相关的数据库表
     */
    public void clearTables() {
        try {
            // clearTable deletes all rows but keeps the table schema. If the first call throws,
            // the second table is not cleared.
            TableUtils.clearTable(DBManager.getInstance().getTaskBoxHelper().getConnectionSource(), TaskDB.class);
            TableUtils.clearTable(DBManager.getInstance().getTaskBoxHelper().getConnectionSource(), TaskLevelDB.class);
        }
        catch (SQLException e)
        {
            // The error is only printed, so the caller cannot tell that clearing failed.
            e.printStackTrace();
        }
    }

    /**
     * 获取任务列表并存入数据库
     */
    public void fetchTaskList()
    {
        // 获取数据库DAO
        try {
            taskDao = DBManager.getInstance().getTaskBoxHelper().getDao(TaskDB.class);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Returns at once; rows are written later, when the handler receives the response.
        HttpManager.getInstance().getApi().getTaskList(new AsyncJsonApiResponseHandle(TaskInfoList.class){
            @Override
            public void onStatusWithData(Status status, Object data) {
                // Any status other than SUCCESS leaves both the database and the fields unchanged.
                if(status==Status.SUCCESS)
                {
                    taskInfoList = (TaskInfoList) data;
                    taskList = taskInfoList.getTask_list();
                    for(int i=0;i<taskList.size();i++)
                    {
                        TaskDB taskDB = new TaskDB();
                        // createOrUpdate looks the row up by TaskDB's id field, so a task that is
                        // already stored is overwritten rather than added twice.
                        taskDB.task_id = taskList.get(i).getTask_id();
                        taskDB.type_name = taskList.get(i).getTask_type_name();
                        taskDB.name = taskList.get(i).getTask_name();
                        taskDB.describe = taskList.get(i).getTask_describe();
                        taskDB.exp_value = taskList.get(i).getTask_exp_value();
                        taskDB.coin = taskList.get(i).getTask_coin();
                        taskDB.statue = taskList.get(i).getTask_status();

                        try
                        {
                            // A failing row is only logged, and the loop goes on to the next task.
                            taskDao.createOrUpdate(taskDB);
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

}
