/*
 * An Android screen that shows the user's level, experience and coin totals above three task lists
 * (daily, activity and freshman), all read from two local ORMLite tables. onCreate opens the task
 * and level DAOs, fills the level views, groups the task rows into three lists of row maps and
 * binds them to adapters. When a network is available it asks the server for fresh data. The
 * asynchronous callbacks write the results into the tables, regroup, and push the new lists to the
 * adapters or refill the level views. The static empty-table flags are set before the first fetch
 * and cleared after the first successful write. Tapping a freshman row reports that task to the
 * server with source 3 and opens the matching screen.
 */
package org.norveria.taskbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.umeng.fb.FeedbackAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evrorio.android.AdManager;

import org.norveria.api.model.Status;
import org.norveria.api.model.TaskInfo;
import org.norveria.api.model.TaskInfoList;
import org.norveria.api.model.TaskResult;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.dean.CourseBg;
import org.norveria.database.taskbox.TaskDB;
import org.norveria.database.taskbox.TaskLevelDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.activity.EditUserInfo;
import org.norveria.frame.activity.EditUserSign;
import org.norveria.frame.widget.MyListView;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.map.BMapActivity;
import org.norveria.news.NewsFrame;
import org.norveria.open.OpenFrame;
import org.norveria.survey.SurveyListActivity;
import org.norveria.taskbox.adapter.FreshManListAdapter;
import org.norveria.taskbox.adapter.TaskListAdapter;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * 任务宝箱主界面.
 **/
@SuppressLint("InflateParams")
public class TaskBoxMain extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this screen shares them. Each is set to true in onCreate only
     * when its table has no rows and a network is connected. Each is cleared after the first
     * successful createOrUpdate into that table. While taskDbEmpty is still true, the task
     * callback skips pushing the regrouped lists to the adapters.
     */
    public static boolean taskDbEmpty;
    public static boolean levelDbEmpty;
    /**
     * 等级信息表.
     **/
    private Dao<TaskLevelDB, String> levelDao;
    /**
     * Shown when a task-list request starts; the response callback cancels it whether or not the
     * request succeeded.
     */
    MyProgressDialog progressDialog;
    /**
     * 反馈界面.
     **/
    FeedbackAgent feedbackAgent;
    /**
     * Holds the last successful task-list response; its entries are copied into the task table,
     * and the lists are then rebuilt from the table, not from this response.
     */
    public List<TaskInfo> taskList;
    public TaskInfoList taskInfoList;
    /**
     * 新手任务是否全部完成.
     **/
    private boolean freshmanAllDone;
    /**
     * One map per list row, keyed as in buildTaskMap. splitTasksByType replaces these lists with
     * new objects on every call, so the adapters must be handed the new lists through setItems.
     */
    List<Map<String, Object>> dailyTaskMaps;
    List<Map<String, Object>> activityTaskMaps;
    List<Map<String, Object>> freshmanTaskMaps;
    /**
     * 任务分类列表.
     **/
    private MyListView dailyListView;
    private MyListView activityListView;
    private MyListView freshmanListView;
    TextView totalExpView;
    TextView icoinTextView;
    TextView nextLevelValueView;
    TextView nextLvView;
    TextView currentLvView;
    ProgressBar levelProgress;
    TaskListAdapter activityAdapter;
    TaskListAdapter dailyAdapter;
    FreshManListAdapter freshmanAdapter;
    Dao<TaskDB, String> taskDao;
    /**
     * 任务分类名称.
     **/
    private final String dailyTaskName = "每日任务";
    private final String activityTaskName = "活动任务";
    /**
     * freshmanTaskName is compared with a row's type name in buildTaskMap to decide whether the
     * row gets a "taskStatue" entry. appCoinTaskName picks out the task whose value text is a
     * fixed conversion ratio.
     */
    private final String freshmanTaskName = "新手任务";
    private final String appCoinTaskName = "玩应用赢i币";
    /**
     * Created only when onCreate finds no network; otherwise it stays null.
     */
    AlertDialog errorDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taskbox_main);
        // With no network, a custom error dialog is shown, and the screen still goes on to build
        // from the local tables. The layout is set on the dialog's window after show(), because
        // the window content is installed when the dialog is shown. The dialog's only button just
        // dismisses it.
        if (!NetworkHelper.isAnyNetworkConnected(this)) {
            errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
            errorDialog.getWindow().setContentView(R.layout.taskbox_dialog);
            errorDialog.getWindow().findViewById(
                    R.id.task_box_error_feedback).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
        }

        // 初始化广告SDK
        AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET");

        progressDialog = new MyProgressDialog(this);
        // If getting either DAO throws, the exception is printed and that DAO stays null.
        try {
            taskDao = DBManager.getInstance().getTaskBoxHelper()
                    .getDao(TaskDB.class);
            levelDao = DBManager.getInstance().getTaskBoxHelper()
                    .getDao(TaskLevelDB.class);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        try {
            // A fetch here is asynchronous, so the lists built below start from the empty table
            // and fill in when the callback has written rows. With a network present, the same
            // request is also issued again a few lines further down.
            if (taskDao.countOf() == 0 && NetworkHelper.isAnyNetworkConnected(TaskBoxMain.this)) {
                taskDbEmpty = true;
                loadTaskInfo();
            }
            if (levelDao.countOf() == 0 && NetworkHelper.isAnyNetworkConnected(TaskBoxMain.this)) {
                levelDbEmpty = true;
                loadTaskResult();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Order matters: splitTasksByType must run before initListViews, because the adapters are
        // built over the map lists that splitTasksByType creates. refreshLevelViews also looks up
        // the views that the level callback later invalidates.
        refreshLevelViews();
        splitTasksByType();
        initListViews();
        // Fresh level and task data are requested on every creation with a network; onResume,
        // which follows onCreate, issues the same two requests.
        if (NetworkHelper.isAnyNetworkConnected(TaskBoxMain.this)) {
            loadTaskResult();
            loadTaskInfo();
        }
    }

    /**
     * Finds the three list views and wraps each map list in an adapter. The freshman section is
     * hidden when every freshman task is done. Each click listener first checks the network,
     * showing a toast if there is none, then dispatches on the row position. Because it dispatches
     * on position and not on task id, the meaning of each position depends on the order in which
     * the rows come out of the task table.
     */
    private void initListViews() {
        dailyListView = (MyListView) findViewById(R.id.taskbox_dailylist);
        // 生成适配器的Item和动态数组对应的元素
        dailyAdapter = new TaskListAdapter(this, dailyTaskMaps);
        // 添加并且显示
        dailyListView.setAdapter(dailyAdapter);

        activityListView = (MyListView) findViewById(R.id.taskbox_activitylist);
        activityAdapter = new TaskListAdapter(this, activityTaskMaps);
        activityListView.setAdapter(activityAdapter);

        freshmanListView = (MyListView) findViewById(R.id.taskbox_freshmanlist);
        freshmanAdapter = new FreshManListAdapter(this, freshmanTaskMaps);
        freshmanListView.setAdapter(freshmanAdapter);

        // Header text above the freshman list; it is hidden together with the list.
        TextView newFreshMan = (TextView) findViewById(R.id.taskbox_freshman);
        // 现在如果是新手任务已经全部完成了，那么新手任务列表就不需要显示
        if (freshmanAllDone) {
            freshmanListView.setVisibility(View.GONE);
            newFreshMan.setVisibility(View.GONE);
        }
        // 添加每日任务Item的点击事件
        dailyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent it = new Intent();
                if (!NetworkHelper.isAnyNetworkConnected(TaskBoxMain.this)) {
                    Toast.makeText(TaskBoxMain.this, "请链接网络", Toast.LENGTH_SHORT).show();
                } else {

                    // Only the first daily row does anything: it opens RankingTask with extra "id"
                    // 1. Other positions are ignored.
                    switch (position) {
                        case 0:
                            it.setClass(TaskBoxMain.this, RankingTask.class);
                            it.putExtra("id", 1);
                            startActivity(it);
                            break;
                        default:
                            break;
                    }
                }
            }

        });

        activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent it = new Intent();
                if (!NetworkHelper.isAnyNetworkConnected(TaskBoxMain.this)) {
                    Toast.makeText(TaskBoxMain.this, "请链接网络", Toast.LENGTH_SHORT).show();
                } else {

                    // The first two activity rows open RankingTask with "id" 3 and 4 respectively;
                    // other positions are ignored.
                    switch (position) {
                        case 0:
                            it.setClass(TaskBoxMain.this, RankingTask.class);
                            it.putExtra("id", 3);
                            startActivity(it);
                            break;

                        case 1:
                            it.setClass(TaskBoxMain.this, RankingTask.class);
                            it.putExtra("id", 4);
                            startActivity(it);
                            break;
                        default:
                            break;
                    }
                }
            }

        });
        // 添加新手任务的点击事件
        freshmanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent it = new Intent();
                if (!NetworkHelper.isAnyNetworkConnected(TaskBoxMain.this)) {
                    Toast.makeText(TaskBoxMain.this, "请链接网络", Toast.LENGTH_SHORT).show();
                } else {
                    // Each case reports a task id that matches the icon chosen for that id in
                    // buildTaskMap (2 open, 5 survey, 7 talk, and so on), always with source 3.
                    // The report is sent before the screen is opened, and its response is ignored.
                    // Positions 5 and 6 both open EditUserInfo but report ids 10 and 11.
                    switch (position) {
                        case 0:
                            it.setClass(TaskBoxMain.this, OpenFrame.class);
                            // 提交任务报告
                            reportTaskAction(2, 3);
                            startActivity(it);
                            break;
                        case 1:
                            it.setClass(TaskBoxMain.this, SurveyListActivity.class);
                            // 提交任务报告
                            reportTaskAction(5, 3);
                            startActivity(it);
                            break;
                        case 2:
                            // The feedback screen is opened through its agent instead of the
                            // Intent, so the Intent built above goes unused in this case.
                            feedbackAgent = new FeedbackAgent(TaskBoxMain.this);
                            // 提交任务报告
                            reportTaskAction(7, 3);
                            feedbackAgent.startFeedbackActivity();
                            break;
                        case 3:
                            it.setClass(TaskBoxMain.this, CourseBg.class);
                            // 提交任务报告
                            reportTaskAction(8, 3);
                            startActivity(it);
                            break;
                        case 4:
                            it.setClass(TaskBoxMain.this, EditUserSign.class);
                            // 提交任务报告
                            reportTaskAction(9, 3);
                            startActivity(it);
                            break;
                        case 5:
                            it.setClass(TaskBoxMain.this, EditUserInfo.class);
                            // 提交任务报告
                            reportTaskAction(10, 3);
                            startActivity(it);
                            break;
                        case 6:
                            it.setClass(TaskBoxMain.this, EditUserInfo.class);
                            // 提交任务报告
                            reportTaskAction(11, 3);
                            startActivity(it);
                            break;
                        case 7:
                            it.setClass(TaskBoxMain.this, NewsFrame.class);
                            // 提交任务报告
                            reportTaskAction(12, 3);
                            startActivity(it);
                            break;
                        case 8:
                            it.setClass(TaskBoxMain.this, BMapActivity.class);
                            // 提交任务报告
                            reportTaskAction(13, 3);
                            startActivity(it);
                            break;
                        default:
                            break;
                    }
                }
            }

        });

    }

    /**
     * Rebuilds all three lists from every row in the task table, matching type_name against string
     * resources; rows of any other type are dropped. freshmanAllDone ends up false exactly when
     * some freshman row has taskStatue 0. For example, with statuses 1, 0, 1 the flag becomes
     * true, then false, then is reset to true and the rescan finds index 1, so it ends false. If
     * there are no freshman rows, the flag keeps its previous value, which starts false.
     */
    final void splitTasksByType() {
        activityTaskMaps = new ArrayList<Map<String, Object>>();
        dailyTaskMaps = new ArrayList<Map<String, Object>>();
        freshmanTaskMaps = new ArrayList<Map<String, Object>>();
        for (TaskDB taskdb : taskDao) {
            if (taskdb.type_name.equals(getResources().getString(R.string.task_activity))) {
                activityTaskMaps.add(buildTaskMap(taskdb));
            } else if (taskdb.type_name.equals(getResources().getString(R.string.task_daily))) {
                dailyTaskMaps.add(buildTaskMap(taskdb));
            } else if (taskdb.type_name.equals(getResources().getString(R.string.task_freshman))) {
                freshmanAllDone = true;
                freshmanTaskMaps.add(buildTaskMap(taskdb));
                // 不断检查新手任务的完成情况
                for (int j = 0; j < freshmanTaskMaps.size(); j++) {
                    if (Integer.class
                            .cast(freshmanTaskMaps.get(j).get("taskStatue")) == 0) {
                        freshmanAllDone = false;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Looks up the summary views and fills them from the level table. Every row overwrites the
     * views, so the last row iterated wins. The bar's maximum is current experience plus the
     * experience still needed. For example, exp 120 and upgrade 80 give a maximum of 200 with
     * progress 120, a bar 60% full. Any exception is printed, and the views keep what they had.
     */
    final void refreshLevelViews() {
        totalExpView = (TextView) findViewById(R.id.user_total_value);
        nextLevelValueView = (TextView) findViewById(R.id.user_next_level_value);
        nextLvView = (TextView) findViewById(R.id.next_lv);
        currentLvView = (TextView) findViewById(R.id.current_lv);

        levelProgress = (ProgressBar) findViewById(R.id.user_lv_info);
        icoinTextView = (TextView) findViewById(R.id.taskbox_icoin_text);
        try {
            for (TaskLevelDB taskLevelDB : levelDao) {
                totalExpView.setText(Integer
                        .toString(taskLevelDB.user_exp_value));
                nextLevelValueView.setText(Integer
                        .toString(taskLevelDB.user_upgrade_exp));
                nextLvView.setText(taskLevelDB.next_title);
                currentLvView.setText(taskLevelDB.title);
                levelProgress.setMax(taskLevelDB.user_exp_value + taskLevelDB.user_upgrade_exp);
                levelProgress.setProgress(taskLevelDB.user_exp_value);
                levelProgress.setEnabled(false);
                icoinTextView.setText(Integer.toString(taskLevelDB.user_coin));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen implements the click interface, but this handler does nothing.
     */
    @Override
    public void onClick(View arg0) {
    }

    /**
     * 加载任务列表.
     **/
    public void loadTaskInfo() {
        // Writes each returned task into the task table, regroups, and then pushes the new maps to
        // the adapters. The dialog is cancelled whatever the status.
        progressDialog.show();
        // Each returned task is copied field by field into a TaskDB row. createOrUpdate replaces a
        // row with the same database id instead of adding one, so repeated fetches do not pile up
        // duplicates. A failed write is printed, and the loop goes on to the next task.
        HttpManager.getInstance().getApi()
                .getTaskList(new AsyncJsonApiResponseHandle(TaskInfoList.class) {
                    @Override
                    public void onStatusWithData(Status status, Object obj) {
                        if (status == Status.SUCCESS) {
                            taskInfoList = (TaskInfoList) obj;
                            taskList = taskInfoList.getTask_list();
                            for (int i = 0; i < taskList.size(); i++) {
                                TaskDB taskDB = new TaskDB();
                                taskDB.task_id = taskList.get(i).getTask_id();
                                taskDB.type_name = taskList.get(i)
                                        .getTask_type_name();
                                taskDB.name = taskList.get(i).getTask_name();
                                taskDB.describe = taskList.get(i)
                                        .getTask_describe();
                                taskDB.exp_value = taskList.get(i)
                                        .getTask_exp_value();
                                taskDB.coin = taskList.get(i).getTask_coin();
                                taskDB.statue = taskList.get(i).getTask_status();
                                taskDB.task_icon_url = taskList.get(i)
                                        .getTask_icon_url();
                                try {
                                    taskDao.createOrUpdate(taskDB);
                                    // 这个只执行一次即可
                                    if (taskDbEmpty)
                                        taskDbEmpty = false;
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 每次查询之后就进行重新分组。
                            splitTasksByType();
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // While taskDbEmpty is true (the table started empty and no write has
                            // succeeded yet), the new lists are built but not handed to the
                            // adapters.
                            if (!taskDbEmpty) {
                                activityAdapter.setItems(activityTaskMaps);
                                dailyAdapter.setItems(dailyTaskMaps);
                                freshmanAdapter.setItems(freshmanTaskMaps);
                            }
                        } else if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }
                });
    }

    /**
     * 存储等级详情.
     **/
    public void saveLevelInfo(TaskResult taskResult) {
        // Copies the server's level result into a single TaskLevelDB row and saves it with
        // createOrUpdate. Because refreshLevelViews shows the last row it iterates, the views only
        // show this data if it ends up as that row. A failed save is printed, and levelDbEmpty
        // keeps its value.
        TaskLevelDB taskLevelDB = new TaskLevelDB();
        taskLevelDB.user_exp_value = taskResult.getUser_exp_value();
        taskLevelDB.user_coin = taskResult.getUser_coin();
        taskLevelDB.title = taskResult.getUser_current_title();
        taskLevelDB.next_title = taskResult.getUser_next_title();
        taskLevelDB.user_exp_value = taskResult.getUser_exp_value();
        taskLevelDB.current_obtain_coin = taskResult.getCurrent_obtain_coin();
        taskLevelDB.obtain_exp_value = taskResult.getObtain_exp_value();
        taskLevelDB.user_upgrade_exp = taskResult.getUser_upgrade_exp();
        try {
            levelDao.createOrUpdate(taskLevelDB);
            // 这个只执行一次即可
            if (levelDbEmpty)
                levelDbEmpty = false;
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将任务记录转换为列表项数据.
     */
    private Map<String, Object> buildTaskMap(TaskDB taskdb) {
        // Produces the map keys that the adapters read: title, id, value, isDone, describe, img,
        // and, for freshman rows only, taskStatue. For example, coin 5 and exp_value 20 give value
        // "5i币/20经验值". isDone is set only for status 0 or 1; any other status leaves it absent.
        // img is set only for the task ids listed in the switch, so ids such as 6 get no icon
        // entry.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", taskdb.name);
        map.put("id", taskdb.task_id);
        if (taskdb.name.equals(appCoinTaskName)) {
            // 玩应用任务只显示i币与经验的换算比例
            map.put("value", "每1个i币对应10经验");
        } else {
            map.put("value", Integer.toString(taskdb.coin) + "i币/"
                    + Integer.toString(taskdb.exp_value) + "经验值");
        }
        if (taskdb.statue == 0)
            map.put("isDone", "未完成");
        else if (taskdb.statue == 1)
            map.put("isDone", "已完成");
        // splitTasksByType reads this entry back, cast to Integer, to decide whether all freshman
        // tasks are done.
        if (taskdb.type_name.equals(freshmanTaskName))
            map.put("taskStatue", taskdb.statue);
        map.put("describe", taskdb.describe);
        switch (taskdb.task_id) {
            case 1:
                map.put("img", R.drawable.ic_task_sign);
                break;
            case 2:
                map.put("img", R.drawable.ic_task_open);
                break;
            case 3:
                map.put("img", R.drawable.ic_task_videos);
                break;
            case 4:
                map.put("img", R.drawable.ic_task_app);
                break;
            case 5:
                map.put("img", R.drawable.ic_task_survey);
                break;
            case 7:
                map.put("img", R.drawable.ic_task_talk);
                break;
            case 8:
                map.put("img", R.drawable.ic_task_bkg);
                break;
            case 9:
                map.put("img", R.drawable.ic_task_editsign);
                break;
            case 10:
                map.put("img", R.drawable.ic_task_userdata);
                break;
            case 11:
                map.put("img", R.drawable.ic_task_photo);
                break;
            case 12:
                map.put("img", R.drawable.ic_task_dynamic);
                break;
            case 13:
                map.put("img", R.drawable.ic_task_street);
                break;
        }
        return map;
    }

    /**
     * 加载等级信息并刷新显示.
     **/
    public void loadTaskResult() {
        // A task action with id 0 and source 0 is sent to fetch the current level result. On
        // success the result is saved and the views are refilled from the table. On any other
        // status nothing happens and the views keep their old values.
        HttpManager.getInstance().getApi()
                .sendTaskAction(0, 0, new AsyncJsonApiResponseHandle(TaskResult.class) {
                    @Override
                    public void onStatusWithData(Status status, Object obj) {
                        if (status == Status.SUCCESS) {
                            saveLevelInfo((TaskResult) obj);
                            refreshLevelViews();
                            // The views are invalidated only once levelDbEmpty has been cleared,
                            // which means at least one level save has succeeded.
                            if (!levelDbEmpty) {
                                totalExpView.invalidate();
                                nextLevelValueView.invalidate();
                                nextLvView.invalidate();
                                currentLvView.invalidate();
                                levelProgress.invalidate();
                                icoinTextView.invalidate();
                            }
                        }

                    }
                });

    }

    /**
     * 提交任务报告，不处理返回结果.
     **/
    public void reportTaskAction(int taskId, int source) {
        // Fire-and-forget: the response, success or not, is discarded, and the level views are not
        // refreshed here. The change appears on the next loadTaskResult, for example from onResume
        // when the user returns from the screen the tap opened.
        HttpManager.getInstance().getApi()
                .sendTaskAction(taskId, source, new AsyncJsonApiResponseHandle(TaskResult.class) {

                    @Override
                    public void onStatusWithData(Status status, Object obj) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen comes back to the front, including after the screens launched
        // from the lists. Both the level and task requests are repeated, so reported task progress
        // appears without restarting the screen.
        if (NetworkHelper.isAnyNetworkConnected(TaskBoxMain.this)) {
            loadTaskResult();
            loadTaskInfo();
        }
    }


}
