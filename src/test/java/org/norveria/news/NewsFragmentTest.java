/*
 * Tests a channel's list fragment against the fake server. It covers the first page and tapping
 * through to an article, and paging both ways. It also covers the local cache that is kept after
 * the screen is destroyed and used when offline or when the server is unavailable, plus re-login
 * after the session ends and reloading from the empty view. The static helpers are shared with the
 * other news tests: channel waits until a channel's tab shows rows of a given adapter type, rows
 * unwraps the pull-to-refresh list, titles reads the row texts, and article builds a server
 * article record. The adapter type tells where the rows came from: NewsListForWebAdapter for
 * server rows, NewsListAdapter for cached ones.
 */
package org.norveria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.api.response.AsyncApiResponseHandle;
import org.norveria.database.news.NewsTable;
import org.norveria.frame.R;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.news.adapter.NewsListAdapter;
import org.norveria.news.adapter.NewsListForWebAdapter;
import org.norveria.news.util.NewsUtils;
import org.norveria.server.ApiSite;
import org.norveria.server.News;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** NewsFragment: a channel's list from ObtainNewsList, its paging, its cache, and the re-login. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void finishRequests() throws Exception {
        NewsFrameTest.settleRequests();
    }

    /** The tab of the channel with this id, once its list shows rows of the given adapter type. */
    static NewsFragment channel(NewsFrame frame, int id, Class<? extends ListAdapter> shown) throws Exception {
        // A one-element array lets the lambda hand the found fragment back.
        NewsFragment[] found = new NewsFragment[1];
        waitFor(() -> {
            // The lookup runs again on every poll, because the tab may not exist or have a view on
            // the first one; tabs without a view are skipped.
            for (Fragment fragment : frame.getSupportFragmentManager().getFragments())
                if (fragment.getArguments().getInt("id") == id && fragment.getView() != null)
                    found[0] = (NewsFragment) fragment;
            // Ready means an adapter is set, the ListView's header wrapper holds the wanted
            // adapter type, and there is at least one row beyond the pull indicator (count > 1).
            return found[0] != null && rows(found[0]).getAdapter() != null
                    && shown.isInstance(((HeaderViewListAdapter) rows(found[0]).getAdapter()).getWrappedAdapter())
                    && rows(found[0]).getAdapter().getCount() > 1;
        });
        return found[0];
    }

    static ListView rows(NewsFragment fragment) {
        // The pull-to-refresh widget wraps a plain ListView, whose adapter is a
        // HeaderViewListAdapter around the fragment's own adapter.
        return fragment.listView.getRefreshableView();
    }

    /** The titles the list shows (row 0 is the pull indicator). */
    static List<String> titles(NewsFragment fragment) {
        List<String> titles = new ArrayList<>();
        ListView list = rows(fragment);
        // Starts at 1 to skip the indicator. Each row is rendered fresh from the adapter, so rows
        // that are off screen are read too.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.inews_listview_item_title)).getText().toString());
        return titles;
    }

    /**
     * Builds an article in the shape the fake server's news data holds, always in channel 1, with
     * the title repeated as the body.
     */
    static JSONObject article(String id, String title, String timestamp) {
        JSONObject article = new JSONObject();
        article.put("news_id", id);
        article.put("channel_id", 1);
        article.put("news_title", title);
        // The datetime is the timestamp's first ten characters, its yyyy-MM-dd part.
        article.put("news_datetime", timestamp.substring(0, 10));
        article.put("news_timestamp", timestamp);
        article.put("news_info", "<p>" + title + "</p>");
        return article;
    }

    @Test
    public void channelListsItsNewestTenAndATapOpensTheArticle() throws Exception {
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        NewsFragment news = channel(Robolectric.buildActivity(NewsFrame.class).setup().get(), 1, NewsListForWebAdapter.class);
        List<String> titles = titles(news);
        // A page is ten articles, newest first.
        assertEquals(10, titles.size());
        assertEquals("学校举办2026届毕业生就业双选会", titles.get(0));
        assertEquals("东区学生公寓改造工程完工", titles.get(9));

        // Position 2 is the second article, id 1022; position 1 would be the newest, 1023.
        rows(news).performItemClick(null, 2, 0);
        Intent detail = ServerRule.nextActivity();
        assertEquals(NewsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1022", detail.getStringExtra("mnews_id"));
        // An online list passes isAvailable true; the cached list in the offline test passes
        // false.
        assertTrue(detail.getBooleanExtra("isAvailable", false));
        assertEquals(1, detail.getIntExtra("departmentId", 0));
    }

    @Test
    public void pullUpAddsOlderNewsBelowAndPullDownNewerAbove() throws Exception {
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        NewsFragment news = channel(Robolectric.buildActivity(NewsFrame.class).setup().get(), 1, NewsListForWebAdapter.class);
        // Each pull-up appends the next older page.
        news.onPullUpToRefresh(news.listView);
        waitFor(() -> titles(news).size() == 20);
        news.onPullUpToRefresh(news.listView);
        // The third page holds only three articles, so the channel has 23 in all: 10 + 10 + 3.
        waitFor(() -> titles(news).size() == 23);
        assertEquals("学校召开2025—2026学年第一学期工作部署会", titles(news).get(22));
        news.onPullUpToRefresh(news.listView);
        // One more pull-up finds nothing, and the toast says so.
        waitFor(() -> "没有更多新闻了".equals(ShadowToast.getTextOfLatestToast()));

        // The server's article list is edited directly; the new, later article should show on
        // pull-down.
        server.server.data().getJSONObject("news").getJSONArray("articles")
                .add(article("1024", "学校举行冬季长跑活动", "2025-12-12 08:00:00"));
        news.onPullDownToRefresh(news.listView);
        // 24 rows with the new article at the top: a pull-down puts newer news above and keeps the
        // pages already shown.
        waitFor(() -> titles(news).size() == 24);
        assertEquals("学校举行冬季长跑活动", titles(news).get(0));
        assertEquals("学校召开2025—2026学年第一学期工作部署会", titles(news).get(23));
    }

    @Test
    public void stoppedChannelKeepsItsFirstTenForOfflineAndLogoutClearsThem() throws Exception {
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        ActivityController<NewsFrame> online = Robolectric.buildActivity(NewsFrame.class).setup();
        NewsFragment news = channel(online.get(), 1, NewsListForWebAdapter.class);
        // A second page is loaded first, so the cache check below shows that only the first ten
        // are kept.
        news.onPullUpToRefresh(news.listView);
        waitFor(() -> titles(news).size() == 20);
        List<String> first = titles(news).subList(0, 10);
        // Once the screen is torn down, the table holds ten rows for department 1, even though
        // twenty were showing.
        online.pause().stop().destroy();
        assertEquals(10, DBManager.getInstance().getNewsHelper().getDao(NewsTable.class).queryForEq("department_id", 1).size());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, the next news screen must take its rows from the
        // table.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        NewsFrame offline = Robolectric.buildActivity(NewsFrame.class).setup().get();
        NewsFragment cached = channel(offline, 1, NewsListAdapter.class);
        // The cached rows come back in the same order as the first online page.
        assertEquals(first, titles(cached));
        // Offline, the fragment's own accident tip stays hidden, and the frame-wide tips bar shows
        // the network-error text instead.
        assertEquals(View.GONE, cached.accidentTips.getVisibility());
        assertEquals(View.VISIBLE, offline.tipsLayout.getVisibility());
        assertEquals(offline.getString(R.string.network_error), ((TextView) offline.findViewById(R.id.tips_item_text)).getText().toString());
        // Position 1 of the cached list is the newest, 1023, and rows from the cache open with
        // isAvailable false.
        rows(cached).performItemClick(null, 1, 0);
        Intent detail = ServerRule.nextActivity();
        assertEquals("1023", detail.getStringExtra("mnews_id"));
        assertFalse(detail.getBooleanExtra("isAvailable", true));

        // The frame service's logout action empties the cached news.
        Robolectric.buildService(ISwustFrameService.class, new Intent(ISwustFrameService.USER_LOGOUT_ACTION)).create().startCommand(0, 1);
        assertFalse(NewsUtils.hasNews());
    }

    @Test
    public void aChannelOpenedOfflineTakesTheNewsPulledOnceOnline() throws Exception {
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        ActivityController<NewsFrame> online = Robolectric.buildActivity(NewsFrame.class).setup();
        channel(online.get(), 1, NewsListForWebAdapter.class);
        online.pause().stop().destroy();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        NewsFragment news = channel(Robolectric.buildActivity(NewsFrame.class).setup().get(), 1, NewsListAdapter.class);
        // The network is back before the pull-up, so the pull-up fetches online and sets up
        // webAdapter.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        news.onPullUpToRefresh(news.listView);
        // Ten rows, not twenty: the online first page replaces the cached rows instead of adding
        // an older page.
        waitFor(() -> news.webAdapter != null && titles(news).size() == 10);
        rows(news).performItemClick(null, 2, 0);
        // Position 2 now maps to 1022 through the web rows.
        assertEquals("1022", ServerRule.nextActivity().getStringExtra("mnews_id"));
    }

    @Test
    public void unavailableServerShowsTheCachedListWithTheBusyTip() throws Exception {
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        ActivityController<NewsFrame> online = Robolectric.buildActivity(NewsFrame.class).setup();
        channel(online.get(), 1, NewsListForWebAdapter.class);
        online.pause().stop().destroy();

        // Every list request now fails with SERVER_UNAVAILABLE; the tab falls back to the ten
        // cached rows, and the tips bar shows the system-busy text.
        server.server.action("ObtainNewsList", (call, params) -> ApiSite.status("SERVER_UNAVAILABLE"));
        NewsFrame frame = Robolectric.buildActivity(NewsFrame.class).setup().get();
        assertEquals(10, titles(channel(frame, 1, NewsListAdapter.class)).size());
        assertEquals(frame.getString(R.string.system_busy), ((TextView) frame.findViewById(R.id.tips_item_text)).getText().toString());
    }

    @Test
    public void endedSessionLogsInAgainAndReloadsTheList() throws Exception {
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        NewsFragment news = channel(Robolectric.buildActivity(NewsFrame.class).setup().get(), 1, NewsListForWebAdapter.class);
        boolean[] out = new boolean[1];
        // Ends the session on the server without the app's involvement; the flag array lets the
        // callback report that the logout has finished.
        HttpManager.getInstance().getApi().logout(new AsyncApiResponseHandle() {
            @Override
            public void handleResult(String json) {
                out[0] = true;
            }
        });
        waitFor(() -> out[0]);
        server.server.data().getJSONObject("news").getJSONArray("articles")
                .add(article("1024", "学校举行冬季长跑活动", "2025-12-12 08:00:00"));
        // older news asked without a session: NOT_LOGIN, login, the newest ten again
        news.onPullUpToRefresh(news.listView);
        waitFor(() -> titles(news).get(0).equals("学校举行冬季长跑活动"));
        // Ten rows confirm the re-login reload replaced the list instead of appending the older
        // page that was asked for.
        assertEquals(10, titles(news).size());
    }

    @Test
    public void tapOnTheEmptyViewLoadsTheListAgain() throws Exception {
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        // Every list request times out, so the first tab ends on its empty view.
        server.server.action("ObtainNewsList", (call, params) -> ApiSite.status("REQUEST_TIMEOUT"));
        NewsFrame frame = Robolectric.buildActivity(NewsFrame.class).setup().get();
        // Waits until all three tabs exist and the first one's empty view shows; fragment 0 is
        // used as channel 1's tab.
        waitFor(() -> frame.getSupportFragmentManager().getFragments().size() == 3
                && ((NewsFragment) frame.getSupportFragmentManager().getFragments().get(0)).emptyView.getVisibility() == View.VISIBLE);
        NewsFragment news = (NewsFragment) frame.getSupportFragmentManager().getFragments().get(0);

        new News().register(server.server); // the server answers again
        // Tapping the empty view requests the list again.
        news.emptyView.performClick();
        // The list stays hidden while it reloads and shows again once rows arrive.
        assertEquals(View.GONE, news.listView.getVisibility());
        channel(frame, 1, NewsListForWebAdapter.class);
        assertEquals(View.VISIBLE, news.listView.getVisibility());
        assertEquals(10, titles(news).size());
    }
}
