/*
 * Exercises the task box end to end. fromGrid logs a user in through ServerRule, opens the frame's
 * second tab and taps the plugin whose entry class is TaskBoxMain. open starts that intent and
 * waits for both the level load and the task load. Small static helpers read views of TaskBoxMain
 * and RankingTask, and done reads a user's finished tasks from the server data by id. Each test
 * then checks level figures, task rows, freshman tasks, ranking screens, the offline dialog,
 * logout cleanup or a failed load. RealTabHost shadows let the tab switch work.
 */
package org.norveria.taskbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.umeng.fb.ConversationActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.taskbox.TaskDB;
import org.norveria.database.taskbox.TaskLevelDB;
import org.norveria.dean.CourseBg;
import org.norveria.frame.R;
import org.norveria.frame.activity.EditUserInfo;
import org.norveria.frame.activity.EditUserSign;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.util.Plugin;
import org.norveria.map.BMapActivity;
import org.norveria.news.NewsFrame;
import org.norveria.open.OpenFrame;
import org.norveria.survey.SurveyListActivity;
import org.norveria.taskbox.util.TaskBoxUtil;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.norveria.server.ApiSite;

/** The task box from the 发现 grid: levels, task lists, freshman tasks, rankings, ad tasks and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TaskBoxTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Avatars are fetched by Fresco itself: here every fetch fails at once, so no address the code names is contacted. */
    static class NoNetwork extends BaseNetworkFetcher<FetchState> {
        @Override
        public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
            // The state only holds the consumer and context, since fetch never reads it.
            return new FetchState(consumer, context);
        }

        @Override
        public void fetch(FetchState state, Callback callback) {
            // Failing through the callback, instead of throwing, lets the pipeline finish as a
            // normal failed fetch, leaving avatars unloaded.
            callback.onFailure(new IOException("no network in tests"));
        }
    }

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Fresco must be initialised before any drawee view is inflated; a new config each test
        // makes every test use NoNetwork.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setNetworkFetcher(new NoNetwork()).build());
    }

    // Set by fromGrid and kept so the logout test can reach the logout item of the same frame.
    private ISwustFrame frame;

    /** Logs in, opens 发现 and taps the 任务 plugin: the intent the grid starts. */
    Intent fromGrid(String number, String password) throws Exception {
        frame = Robolectric.buildActivity(ISwustFrame.class, ServerRule.logIn(number, password)).setup().get();
        ((TabHost) frame.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // A one-element array lets the lambda store the grid it finds, since a lambda may only
        // capture effectively final locals.
        GridView[] grid = new GridView[1];
        // The plugin grid fills in the background, so the test waits until it exists and holds at
        // least one plugin.
        waitFor(() -> (grid[0] = frame.findViewById(R.id.plugin_grid)) != null && grid[0].getAdapter().getCount() > 0);
        // Matches on the plugin's entry class, not its position, so the test does not depend on
        // grid order.
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++)
            if (TaskBoxMain.class.getName().equals(((Plugin) grid[0].getAdapter().getItem(i)).getEntryClass()))
                grid[0].performItemClick(grid[0].getAdapter().getView(i, null, grid[0]), i, i);
        Intent box = ServerRule.nextActivity();
        assertEquals(TaskBoxMain.class.getName(), box.getComponent().getClassName());
        return box;
    }

    /** Opens the task box and waits until both loads have arrived. */
    static ActivityController<TaskBoxMain> open(Intent box) throws Exception {
        // setup runs the activity through create, start and resume, which starts both loads.
        ActivityController<TaskBoxMain> controller = Robolectric.buildActivity(TaskBoxMain.class, box).setup();
        TaskBoxMain main = controller.get();
        // user_total_value is filled by the level load and the daily list by the task load. Either
        // one could arrive first, so both must be present.
        waitFor(() -> !text(main, R.id.user_total_value).isEmpty() && list(main, R.id.taskbox_dailylist).getAdapter().getCount() > 0);
        return controller;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Same lookup for a list row; Activity and View each declare findViewById without a shared
    // type, hence two overloads.
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static View row(ListView list, int position) {
        // A null convertView inflates a fresh row on every call. Views fetched earlier are not
        // updated, so the tests fetch rows again after each change.
        return list.getAdapter().getView(position, null, list);
    }

    static boolean collapsed(ListView list, int position) {
        // A row counts as collapsed when tasklist_item_layout has height 0. Done freshman tasks
        // are hidden this way, so the list count stays 9.
        return row(list, position).findViewById(R.id.tasklist_item_layout).getLayoutParams().height == 0;
    }

    static void tap(ListView list, int position) {
        // Position is passed as both position and id.
        list.performItemClick(row(list, position), position, position);
    }

    static JSONObject done(ServerRule server, String user) {
        // Follows tasks, progress, the user and done in the server data; a user with no progress
        // entry gives NullPointerException.
        return server.server.data().getJSONObject("tasks").getJSONObject("progress").getJSONObject(user).getJSONObject("done");
    }

    @Test
    public void taskBoxShowsTheLevelAndTasksAndEachFreshmanTaskReportsItselfAndOpensItsScreen() throws Exception {
        ActivityController<TaskBoxMain> controller = open(fromGrid("5120140001", "zs123456"));
        TaskBoxMain main = controller.get();
        // 130 exp with 20 to the next level, so the bar's max is 130 + 20 = 150.
        assertEquals("130", text(main, R.id.user_total_value));
        assertEquals("20", text(main, R.id.user_next_level_value));
        assertEquals("学徒", text(main, R.id.current_lv));
        assertEquals("学士", text(main, R.id.next_lv));
        assertEquals("17", text(main, R.id.taskbox_icoin_text));
        ProgressBar bar = main.findViewById(R.id.user_lv_info);
        assertEquals(150, bar.getMax());
        assertEquals(130, bar.getProgress());

        View sign = row(list(main, R.id.taskbox_dailylist), 0);
        assertEquals("盖早操章", text(sign, R.id.task_title));
        assertEquals("2i币/10经验值", text(sign, R.id.task_value));
        assertEquals("未完成", text(sign, R.id.task_is_done));
        assertEquals(R.drawable.ic_task_sign, shadowOf(sign.findViewById(R.id.task_img).getBackground()).getCreatedFromResId());
        ListView activities = list(main, R.id.taskbox_activitylist);
        assertEquals("看视频赢i币", text(row(activities, 0), R.id.task_title));
        assertEquals("每1个i币对应10经验", text(row(activities, 1), R.id.task_value));
        ListView freshman = list(main, R.id.taskbox_freshmanlist);
        assertEquals(9, freshman.getAdapter().getCount());
        assertEquals(View.VISIBLE, freshman.getVisibility());
        // Nine freshman tasks: the first is already done and collapsed, the second is still open.
        assertTrue(collapsed(freshman, 0));
        assertEquals("参与一次问卷调查", text(row(freshman, 1), R.id.task_title));
        assertFalse(collapsed(freshman, 1));

        // Expected screen per freshman row, in list order; rows 5 and 6 both open EditUserInfo.
        List<Class<?>> screens = Arrays.asList(OpenFrame.class, SurveyListActivity.class, ConversationActivity.class,
                CourseBg.class, EditUserSign.class, EditUserInfo.class, EditUserInfo.class, NewsFrame.class, BMapActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            tap(freshman, i);
            assertEquals(screens.get(i).getName(), ServerRule.nextActivity().getComponent().getClassName());
        }
        // Ids 5 and 7 to 13 are the eight tasks reported by tapping, one for each row after the
        // first, which was done already.
        waitFor(() -> done(server, "5120140001").keySet().containsAll(Arrays.asList("5", "7", "8", "9", "10", "11", "12", "13")));

        // back on the task box: eight tasks more, 20 exp and 5 i币 each
        controller.pause().resume();
        // Pause and resume reload the box: 130 + 8 × 20 = 290 exp and 17 + 8 × 5 = 57 i币. 290
        // passes 150, so the level becomes 学士, with 110 to 硕士. The wait also covers row 8
        // collapsing.
        waitFor(() -> text(main, R.id.user_total_value).equals("290") && collapsed(freshman, 8));
        assertEquals("57", text(main, R.id.taskbox_icoin_text));
        assertEquals("学士", text(main, R.id.current_lv));
        assertEquals("硕士", text(main, R.id.next_lv));
        assertEquals("110", text(main, R.id.user_next_level_value));
    }

    @Test
    public void freshmanTasksAreHiddenOnceAllAreDone() throws Exception {
        // This account has already done every freshman task.
        Intent box = fromGrid("5120140002", "lm123456");
        open(box);
        // The first opening is only waited on; the assertions read a second instance opened from
        // the same intent.
        TaskBoxMain again = open(box).get();
        assertEquals(View.GONE, again.findViewById(R.id.taskbox_freshmanlist).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.taskbox_freshman).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.taskbox_dailylist).getVisibility());
        assertEquals("440", text(again, R.id.user_total_value));
    }

    @Test
    public void withoutANetworkTheDialogShowsAndTheStoredLevelStays() throws Exception {
        Intent box = fromGrid("5120140001", "zs123456");
        open(box);
        // Both connection types are marked disconnected before the next TaskBoxMain is built, so
        // it starts offline after the first open has stored the level.
        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            networks.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
        TaskBoxMain main = Robolectric.buildActivity(TaskBoxMain.class, box).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The feedback button in the error dialog dismisses it.
        dialog.getWindow().findViewById(R.id.task_box_error_feedback).performClick();
        assertFalse(dialog.isShowing());
        // The figures match the online values, 150 and 130, so they come from what the first open
        // stored.
        ProgressBar bar = main.findViewById(R.id.user_lv_info);
        assertEquals(150, bar.getMax());
        assertEquals(130, bar.getProgress());
        assertEquals("学徒", text(main, R.id.current_lv));

        // Offline, a task tap only shows a toast and starts nothing.
        tap(list(main, R.id.taskbox_dailylist), 0);
        assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the row of the task box and opens the ranking screen it starts. */
    static RankingTask ranking(TaskBoxMain main, int list, int position) {
        tap(list(main, list), position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RankingTask.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RankingTask.class, intent).setup().get();
    }

    static void idle(int millis) {
        // Advances the main looper's clock by millis and runs whatever falls due, so delayed
        // animation steps complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void signInShowsTheGuideFirstThenTheRankingWithTheUserLast() throws Exception {
        TaskBoxMain main = open(fromGrid("5120140001", "zs123456")).get();
        RankingTask first = ranking(main, R.id.taskbox_dailylist, 0);
        assertEquals("盖早操章", first.getTitle().toString());
        assertEquals("每日任务", text(first, R.id.task_type));
        assertEquals("2i币/10经验值", text(first, R.id.task_reward));
        assertEquals("签到", text(first, R.id.task_complete));
        assertEquals("任务攻略", text(first, R.id.information_title));
        assertTrue(text(first, R.id.task_description).startsWith("每天早上来任务宝箱"));
        // The first visit opens on the guide panel, with the ranking list hidden.
        assertEquals(View.GONE, first.findViewById(R.id.task_ranking_list).getVisibility());
        // not signed in today: no ranking for this user yet
        waitFor(() -> "sorry，排行榜不见了".equals(ShadowToast.getTextOfLatestToast()));

        // Signing in reports task "1" to the server with the current time.
        first.findViewById(R.id.task_complete).performClick();
        assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> done(server, "5120140001").getJSONObject("1").getString("time").startsWith(today));
        // Gives the second account a sign-in at midnight today, so someone ranks ahead of the
        // user: 梅子 at 00:00:00.
        done(server, "5120140002").getJSONObject("1").put("time", today + " 00:00:00");

        // The first visit set the guide flag (the logout test sees show_daysign_rank as 1), so
        // this visit opens on the ranking.
        RankingTask later = ranking(main, R.id.taskbox_dailylist, 0);
        assertEquals("排行榜", text(later, R.id.information_title));
        ListView ranks = later.findViewById(R.id.task_ranking_list);
        assertEquals(View.VISIBLE, ranks.getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.task_description).getVisibility());
        waitFor(() -> ranks.getAdapter() != null);
        assertEquals(3, ranks.getAdapter().getCount());
        assertEquals("梅子", text(row(ranks, 0), R.id.user_nikename));
        assertEquals("00:00:00", text(row(ranks, 0), R.id.user_rank_key));
        // The last of the three rows repeats the user's own entry, ranked 2.
        View me = row(ranks, 2);
        assertEquals("2", text(me, R.id.user_rank));
        assertEquals("三石", text(me, R.id.user_nikename));
        assertEquals("好好学习，天天向上", text(me, R.id.user_sign));
        // The rank key is the user's sign-in time from the server, shown as HH:mm:ss.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(done(server, "5120140001").getJSONObject("1").getDate("time")),
                text(me, R.id.user_rank_key));

        // the switch plays the circle, then shows the other panel
        View change = later.findViewById(R.id.change_information);
        change.performClick();
        // The switch stays unclickable while its flip plays, and 700 ms is enough for the flip to
        // end and the other panel to show.
        assertFalse(change.isClickable());
        idle(700);
        assertEquals("任务攻略", text(later, R.id.information_title));
        assertEquals(View.VISIBLE, later.findViewById(R.id.task_description).getVisibility());
        assertTrue(change.isClickable());
        change.performClick();
        idle(700);
        assertEquals("排行榜", text(later, R.id.information_title));
        assertEquals(View.VISIBLE, ranks.getVisibility());
    }

    @Test
    public void adTasksRankByExpAndFindNoAd() throws Exception {
        TaskBoxMain main = open(fromGrid("5120140001", "zs123456")).get();
        RankingTask videos = ranking(main, R.id.taskbox_activitylist, 0);
        assertEquals("看视频赢i币", videos.getTitle().toString());
        assertEquals("活动任务", text(videos, R.id.task_type));
        assertEquals("5i币/50经验值", text(videos, R.id.task_reward));
        assertEquals("做任务", text(videos, R.id.task_complete));
        ListView ranks = videos.findViewById(R.id.task_ranking_list);
        waitFor(() -> ranks.getAdapter() != null);
        assertEquals(3, ranks.getAdapter().getCount());
        // Ranked by exp: 150 at the top, and the user's own row last, at rank 2 with 100.
        assertEquals("150", text(row(ranks, 0), R.id.user_rank_key));
        assertEquals("2", text(row(ranks, 2), R.id.user_rank));
        assertEquals("100", text(row(ranks, 2), R.id.user_rank_key));
        videos.findViewById(R.id.task_complete).performClick();
        // With no ad to show, doing the task starts nothing.
        assertNull(shadowOf(videos).getNextStartedActivity());

        RankingTask apps = ranking(main, R.id.taskbox_activitylist, 1);
        assertEquals("玩应用赢i币", apps.getTitle().toString());
        assertEquals("奖励详情见应用列表", text(apps, R.id.task_reward));
        apps.findViewById(R.id.task_complete).performClick();
        assertNull(shadowOf(apps).getNextStartedActivity());
        ListView appRanks = apps.findViewById(R.id.task_ranking_list);
        waitFor(() -> appRanks.getAdapter() != null);
        assertEquals("2", text(row(appRanks, 1), R.id.user_rank));
        // In the app ranking the user is also rank 2, with a key of 0.
        assertEquals("0", text(row(appRanks, 1), R.id.user_rank_key));
        apps.onBackPressed();
        assertTrue(apps.isFinishing());
    }

    @Test
    public void logoutClearsTheTaskTablesAndTheGuideFlags() throws Exception {
        Intent box = fromGrid("5120140001", "zs123456");
        TaskBoxMain main = open(box).get();
        // Opening the ranking once sets show_daysign_rank to 1 in TaskBoxUtil.PREF_FILE, giving
        // logout a flag to clear.
        ranking(main, R.id.taskbox_dailylist, 0);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, app.getSharedPreferences(TaskBoxUtil.PREF_FILE, 0).getInt("show_daysign_rank", 0));

        // frame is the one fromGrid logged in with.
        frame.findViewById(R.id.logout_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_btn_right).performClick();
        Intent logout;
        // Login service starts come before the logout one and are skipped. If the queue runs out,
        // the null intent makes getAction throw.
        do
            logout = shadowOf(app).getNextStartedService();
        while (ISwustFrameService.USER_LOGIN_ACTION.equals(logout.getAction()));
        assertEquals(ISwustFrameService.USER_LOGOUT_ACTION, logout.getAction());
        // Robolectric does not run started services, so the logout intent is delivered by hand
        // with flags 0 and start id 1.
        Robolectric.buildService(ISwustFrameService.class, logout).create().startCommand(0, 1);

        assertEquals(0, DBManager.getInstance().getTaskBoxHelper().getDao(TaskDB.class).countOf());
        assertEquals(0, DBManager.getInstance().getTaskBoxHelper().getDao(TaskLevelDB.class).countOf());
        assertTrue(app.getSharedPreferences(TaskBoxUtil.PREF_FILE, 0).getAll().isEmpty());
    }

    @Test
    public void aFailedTaskListLoadTakesTheProgressDialogAway() throws Exception {
        Intent box = fromGrid("5120140001", "zs123456");
        // GetTaskList answers SERVER_UNAVAILABLE before the box opens; progressDialog is read
        // directly from the activity.
        server.server.action("GetTaskList", (call, params) -> ApiSite.status("SERVER_UNAVAILABLE"));
        TaskBoxMain main = Robolectric.buildActivity(TaskBoxMain.class, box).setup().get();
        waitFor(() -> !main.progressDialog.isShowing());
    }
}
