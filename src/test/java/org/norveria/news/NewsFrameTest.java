/*
 * Tests NewsFrame, the news screen with one tab per subscribed channel, and holds helpers the
 * other news tests share. logIn repeats the app's start-up, logs in through ServerRule, and waits
 * until the expected number of channels is stored. settleRequests drains the main looper for a
 * fixed time. tabs and subscribed read the pager titles and the locally customised channels. The
 * tests cover opening the screen from the plugin grid along with its push tags, the first run's
 * default subscription, a refused stored login, and a new server channel that flags the menu and
 * is then added by the frame service.
 */
package org.norveria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.frame.activity.Guide;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.util.Plugin;
import org.norveria.news.util.NewsUtils;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** NewsFrame: the subscribed channels as tabs, the first run's default subscription, the new-channel hint. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class NewsFrameTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** As the app starts: Welcome's Fresco, Guide's channel rows, then the login and its channel step. */
    static Intent logIn(String number, String password, int channels) throws Exception {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Guide.class).create();
        Intent main = ServerRule.logIn(number, password);
        // Polls the local table, since the channel step finishes after the login call returns.
        waitFor(() -> subscribed().size() == channels);
        return main;
    }

    /** Lets the requests still under way (the news screen's login and menu check) end within the test. */
    @After
    public void finishRequests() throws Exception {
        settleRequests();
    }

    static void settleRequests() throws Exception {
        // Idles the main looper every 20 ms for 500 ms of wall time, so callbacks posted from
        // other threads in that window still run; the wait is fixed, not tied to when requests
        // finish.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab titles of the news screen. */
    static List<String> tabs(NewsFrame frame) {
        List<String> titles = new ArrayList<>();
        PagerAdapter tabs = ((ViewPager) frame.findViewById(R.id.inews_frame_viewPager)).getAdapter();
        // The null check yields an empty list while the pager has no adapter yet.
        for (int i = 0; tabs != null && i < tabs.getCount(); i++)
            titles.add(tabs.getPageTitle(i).toString());
        return titles;
    }

    /** The names of the locally subscribed channels. */
    static List<String> subscribed() {
        List<String> titles = new ArrayList<>();
        try {
            // Walks the whole DAO and keeps only rows flagged isCustomized.
            for (NewsDepartmentTable channel : DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class))
                if (channel.isCustomized)
                    titles.add(channel.channel_name);
        } catch (Exception e) {
            // ORMLite's checked exception is rethrown unchecked, so the helper can be used inside
            // waitFor lambdas.
            throw new IllegalStateException(e);
        }
        return titles;
    }

    @Test
    public void newsPluginShowsTheSubscribedChannelsAsTabsAndTagsThePush() throws Exception {
        Intent main = logIn("5120140002", "lm123456", 3);
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class, main).setup().get();
        ((TabHost) frame.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        GridView[] grid = new GridView[1];
        // The assignment inside the condition keeps the grid found on the last poll.
        waitFor(() -> (grid[0] = (GridView) frame.findViewById(R.id.plugin_grid)) != null && grid[0].getAdapter().getCount() > 0);
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++)
            if (((Plugin) grid[0].getAdapter().getItem(i)).getName().equals("新闻"))
                grid[0].performItemClick(grid[0].getAdapter().getView(i, null, grid[0]), i, i);
        Intent news = ServerRule.nextActivity();
        assertEquals(NewsFrame.class.getName(), news.getComponent().getClassName());

        NewsFrame newsFrame = Robolectric.buildActivity(NewsFrame.class, news).setup().get();
        assertEquals(Arrays.asList("学校要闻", "校园活动", "信息工程学院"), tabs(newsFrame));
        // The field is private, so it is read by reflection; it holds one string id for each
        // subscribed channel.
        Field tags = NewsFrame.class.getDeclaredField("subscribedTags");
        tags.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("1", "4", "6")), tags.get(newsFrame));
    }

    @Test
    public void firstRunSubscribesTheDefaultChannelsAndTheCollegesOwn() throws Exception {
        // No logIn call here: only a stored user row with a college, and no customised channels,
        // so NewsFrame has to do the first-run subscription itself.
        Robolectric.buildActivity(Guide.class).create();
        // logged in before, with no channel customized yet
        UserInfoDB user = new UserInfoDB();
        user.user_stu_id = "5120140003";
        user.user_password = "wl123456";
        user.user_college = "土木工程与建筑学院";
        DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).createOrUpdate(user);

        NewsFrame frame = Robolectric.buildActivity(NewsFrame.class).setup().get();
        JSONObject subscriptions = server.server.data().getJSONObject("news").getJSONObject("subscriptions");
        // Waits for NewsFrame to post a subscription for this student.
        waitFor(() -> subscriptions.containsKey("5120140003"));
        // The two defaults, 1 and 4, plus 7, which is the stored college's channel, as the third
        // tab title shows.
        assertEquals(Arrays.asList(1, 4, 7), subscriptions.getJSONArray("5120140003").toJavaList(Integer.class));
        assertEquals(Arrays.asList("学校要闻", "校园活动", "土木工程与建筑学院"), tabs(frame));
        // Only the two non-college channels count as defaults.
        assertEquals(Arrays.asList("学校要闻", "校园活动"), NewsUtils.getDefaultChannelNames());
    }

    @Test
    public void aRefusedLoginClosesTheDialogAndShowsTheBusyTip() throws Exception {
        Robolectric.buildActivity(Guide.class).create();
        // logged in before; the password was changed since, so the stored one is refused
        UserInfoDB user = new UserInfoDB();
        user.user_stu_id = "5120140003";
        user.user_password = "old-password";
        user.user_college = "土木工程与建筑学院";
        DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).createOrUpdate(user);

        NewsFrame frame = Robolectric.buildActivity(NewsFrame.class).setup().get();
        // A refused login ends with the tips bar showing the system-busy text, and the progress
        // dialog is closed.
        waitFor(() -> frame.tipsLayout.getVisibility() == View.VISIBLE
                && frame.getString(R.string.system_busy).equals(frame.tipsText.getText().toString()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewChannelOnTheServerMarksTheMenuAndIsAddedLocally() throws Exception {
        logIn("5120140002", "lm123456", 3);
        // Adds one channel, id 9, to the server's channel list; the local count reaching nine
        // below shows it was stored.
        JSONObject channel = new JSONObject();
        channel.put("channel_id", 9);
        channel.put("channel_name", "材料科学与工程学院");
        server.server.data().getJSONObject("news").getJSONArray("channels").add(channel);

        NewsFrame frame = Robolectric.buildActivity(NewsFrame.class).setup().get();
        MenuItem[] more = new MenuItem[1];
        // The more item can only be reached through the toolbar's ActionMenuView, so the decor
        // view is searched. The wait ends when its icon is the add-new drawable, which marks a new
        // channel.
        waitFor(() -> (more[0] = moreItem(frame.getWindow().getDecorView())) != null && more[0].getIcon() != null
                && shadowOf(more[0].getIcon()).getCreatedFromResId() == R.drawable.ic_news_menu_add_new);
        Intent update;
        // Skips other started services until the channel-update one. NewsFrame only asks for the
        // service, so the test runs it itself below.
        do
            update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ISwustFrameService.UPDATE_NEWS_CHANNEL_ACTION.equals(update.getAction()));
        // create and startCommand run the service's handling of the update intent.
        Robolectric.buildService(ISwustFrameService.class, update).create().startCommand(0, 1);
        Dao<NewsDepartmentTable, Integer> channels = DBManager.getInstance().getNewsHelper().getDao(NewsDepartmentTable.class);
        // The new channel is written asynchronously, so the count is polled.
        waitFor(() -> NewsUtils.countDepartments() == 9);
        assertEquals("材料科学与工程学院", channels.queryForId(9).channel_name);
    }

    private static MenuItem moreItem(View view) {
        // Depth-first search: an ActionMenuView's answer is returned even if it is null, and a
        // null lets the loop go on to the next sibling.
        if (view instanceof ActionMenuView)
            return ((ActionMenuView) view).getMenu().findItem(R.id.action_more);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuItem item = moreItem(((ViewGroup) view).getChildAt(i));
            if (item != null)
                return item;
        }
        return null;
    }
}
