/*
 * Runs the open-course screens against the fake server's open-course sites. It covers the home
 * sections, paging and filtering of all courses, and search with its end, failure and empty cases.
 * It also covers the detail screen resolving a stream and subtitle before playing, the player's
 * subtitle display and history write, and the play-history list. Helpers advance the looper's
 * clock (idle), read texts, take the VideoInfo of a started screen, and fake an upward drag on
 * pull-to-refresh views. setUp initialises Fresco and sets a default time zone with a +5:30
 * offset, and tearDown restores the original.
 */
package org.norveria.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.open.OpenHistory;
import org.norveria.frame.R;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.open.util.OpenUtils;
import org.norveria.open.util.VideoInfo;
import org.norveria.server.OpenCourses;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The open-course jobs, from OpenFrame on, against the replacement's open-course sites. */
@RunWith(RobolectricTestRunner.class)
public class OpenCoursesTest {

    /**
     * Course pages are addressed as PAGE plus the course id plus ".html"; the urls asserted below
     * follow this form.
     */
    static final String PAGE = "http://open.163.com/movie/";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Captured when the test instance is built, so tearDown can put back whichever zone the JVM
     * had.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // as Welcome does before any screen shows a SimpleDraweeView; its SoLoader wants the
        // directory of native libraries a device has
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // a zone whose offset has minutes: PlayHistory's mm:ss must not move with it
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() {
        // Restores the zone, so the +5:30 default does not reach other test classes in the same
        // JVM.
        TimeZone.setDefault(zone);
    }

    static void idle(int millis) {
        // Advances the main looper's clock by the given time and runs everything that falls due;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static VideoInfo started(Activity from, Class<?> screen) {
        // Each call consumes one started activity, so the calls must follow the order the
        // activities were started in.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (VideoInfo) intent.getSerializableExtra(VideoDetail.VIDEO_INFO_KEY);
    }

    /** A finger drawn upwards over the pull-to-refresh view, its content at the end. */
    static void pullUp(PullToRefreshBase<?> view) {
        // All three events share one timestamp: DOWN at y=400, MOVE and UP at y=200, a 200-pixel
        // drag upward at x=100.
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
    }

    static Intent detailOf(String id) {
        // Only the url is set, so VideoDetail must fetch the title, stream and subtitle itself.
        VideoInfo info = new VideoInfo();
        info.setUrl(PAGE + id + ".html");
        return new Intent(RuntimeEnvironment.getApplication(), VideoDetail.class).putExtra(VideoDetail.VIDEO_INFO_KEY, info);
    }

    @Test
    public void homePageShowsTheSectionsAndATapOpensTheCourse() throws Exception {
        // visible() attaches the window so the grids lay out child views; the waits below count
        // children, which needs layout.
        OpenFrame frame = Robolectric.buildActivity(OpenFrame.class).setup().visible().get();
        final GridView recommend = (GridView) frame.findViewById(R.id.recommend_gridview);
        final GridView appreciate = (GridView) frame.findViewById(R.id.appreciate_gridview);
        // Recommend shows four courses and appreciate two; ted and speech are read from their
        // adapters, which do not depend on layout.
        waitFor(() -> recommend.getChildCount() == 4 && appreciate.getChildCount() == 2);
        assertEquals(4, ((GridView) frame.findViewById(R.id.ted_gridview)).getAdapter().getCount());
        assertEquals(2, ((GridView) frame.findViewById(R.id.speech_gridview)).getAdapter().getCount());
        assertEquals(View.GONE, frame.findViewById(R.id.loading).getVisibility());

        // Child 1 is the second recommended course, c02.
        recommend.getChildAt(1).performClick();
        VideoInfo info = started(frame, VideoDetail.class);
        assertEquals(PAGE + "c02.html", info.getUrl());
        assertEquals("唐诗宋词赏读", info.getTitle());
        assertEquals("http://img.open-course.example/cover/c02.jpg", info.getCoverUrl());
    }

    @Test
    public void allCoursesPagesByCategoryAndReloadsFromTheEmptyView() throws Exception {
        OpenFrame frame = Robolectric.buildActivity(OpenFrame.class).setup().visible().get();
        final ListView list = (ListView) frame.findViewById(R.id.list);
        // Twenty rows are the first page of all courses.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 20);
        ((ViewPager) frame.findViewById(R.id.viewpager)).setCurrentItem(1);
        GridView types = (GridView) frame.findViewById(R.id.search_type);
        assertEquals("全部", ((TextView) ((ViewGroup) types.getChildAt(0)).getChildAt(0)).getText());
        // The selected category, 全部 at position 0, is drawn in white.
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) types.getChildAt(0)).getChildAt(0)).getCurrentTextColor());

        // pull up at the end: page 2 is added below
        PullToRefreshScrollView pull = (PullToRefreshScrollView) frame.findViewById(R.id.pull_to_fresh);
        final ScrollView scroll = pull.getRefreshableView();
        // Scrolls to the bottom and lets the scroll settle, so the drag counts as a pull from the
        // end.
        scroll.fullScroll(View.FOCUS_DOWN);
        idle(0);
        pullUp(pull);
        // The second page adds two courses, making 22.
        waitFor(() -> list.getChildCount() == 22);

        // away from the top the button shows once scrolling stops; it takes the list back up
        final View toTop = frame.findViewById(R.id.btn_to_top);
        // A lone UP stands for the end of a scroll gesture; five 20 ms steps then give 100 ms of
        // looper time before the button is checked.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        for (int i = 0; i < 5; i++)
            idle(20);
        assertEquals(View.VISIBLE, toTop.getVisibility());
        toTop.performClick();
        // A second of looper time lets the scroll reach the top and the button hide again.
        idle(1000);
        assertEquals(0, scroll.getScrollY());
        assertEquals(View.GONE, toTop.getVisibility());

        // a category lists its own courses
        types.performItemClick(types.getChildAt(10), 10, 10);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) types.getChildAt(10)).getChildAt(0)).getCurrentTextColor());
        // The previously selected category goes back to black.
        assertEquals(frame.getResources().getColor(R.color.black),
                ((TextView) ((ViewGroup) types.getChildAt(0)).getChildAt(0)).getCurrentTextColor());

        // none in 伦理: the empty view, which loads again when tapped
        types.performItemClick(types.getChildAt(9), 9, 9);
        final View empty = pull.findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        synchronized (server.server) {
            // A course in the empty category, added to the server's list before the retry.
            JSONObject course = JSONObject.parseObject("{\"id\":\"c23\",\"title\":\"科技伦理\",\"category\":\"伦理\","
                    + "\"school\":\"北方示范大学\",\"lecturer\":\"许衡\",\"intro\":\"技术带来的伦理问题。\","
                    + "\"cover\":\"http://img.open-course.example/cover/c23.jpg\",\"stream\":\"http://media.open-course.example/video/c23.mp4\"}");
            server.server.data().getJSONObject("open").getJSONArray("courses").add(course);
        }
        // Tapping the empty view requests the category again, and the request now finds the one
        // added course.
        empty.performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(PAGE + "c23.html", started(frame, VideoDetail.class).getUrl());
    }

    @Test
    public void searchPagesToTheEndAndShowsTheEmptyLayoutForNone() throws Exception {
        OpenFrame frame = Robolectric.buildActivity(OpenFrame.class).setup().visible().get();
        final Toolbar toolbar = (Toolbar) frame.findViewById(R.id.toolbar);
        // The search item exists only once the toolbar menu has been inflated, which can come
        // after setup.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("大学", true);
        Intent intent = shadowOf(frame).getNextStartedActivity();

        SearchResult result = Robolectric.buildActivity(SearchResult.class, intent).setup().visible().get();
        assertEquals("搜索“大学”的结果", result.getTitle());
        PullToRefreshListView pull = (PullToRefreshListView) result.findViewById(R.id.pull_refresh_listview);
        final ListView list = pull.getRefreshableView();
        // row 0 is the pull indicator
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // Twenty-one adapter rows are the indicator plus 20 results. Selecting the last row puts
        // the list at its end before the pull.
        list.setSelection(20);
        idle(0);
        pullUp(pull);
        // One more result arrives, 21 in all for this query.
        waitFor(() -> list.getAdapter().getCount() == 22);
        list.setSelection(21);
        idle(0);
        // A pull with nothing left shows the toast and disables pulling altogether.
        pullUp(pull);
        idle(100);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

        // Position 1 is the first result, since 0 is the indicator.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("心理学导论", started(result, VideoDetail.class).getTitle());

        intent.putExtra(SearchResult.QUERY_KEY, "量子");
        // Not made visible: only the empty view's visibility is checked.
        final SearchResult none = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        waitFor(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLaterSearchPageThatFailsKeepsTheRowsSaysSoAndLoadsOnTheNextPull() throws Exception {
        Intent intent = new Intent().putExtra(SearchResult.QUERY_KEY, "大学");
        SearchResult result = Robolectric.buildActivity(SearchResult.class, intent).setup().visible().get();
        PullToRefreshListView pull = (PullToRefreshListView) result.findViewById(R.id.pull_refresh_listview);
        final ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // Every request to the search host now gets HTTP 500 with an empty body.
        server.server.site("c.open.163.com", call -> call.send(500, "text/plain", new byte[0]));
        list.setSelection(20);
        idle(0);
        pullUp(pull);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(result.getString(R.string.open_load_fail), ShadowToast.getTextOfLatestToast());
        // The 21 rows stay and the empty view stays hidden, so a failed later page is not treated
        // as no results.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(View.GONE, result.findViewById(R.id.empty).getVisibility());

        new OpenCourses().register(server.server); // the site answers again
        list.setSelection(20);
        idle(0);
        // The same pull now loads the second page.
        pullUp(pull);
        waitFor(() -> list.getAdapter().getCount() == 22);
    }

    @Test
    public void aStreamWithoutAFileExtensionStillPlays() throws Exception {
        synchronized (server.server) {
            server.server.data().getJSONObject("open").getJSONArray("courses").getJSONObject(0)
                    .put("stream", "http://media.open-course.example/live/c01");
        }
        final VideoDetail detail = Robolectric.buildActivity(VideoDetail.class, detailOf("c01")).setup().visible().get();
        // Waits for the detail page to finish loading before the play button is pressed.
        waitFor(() -> detail.findViewById(R.id.player_wait).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.player_play).performClick();
        // The mobile-data warning appears here too; its left button goes on to play.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_left).performClick();
        VideoInfo play = started(detail, VideoViewPlayingActivity.class);
        assertEquals("http://media.open-course.example/live/c01", play.getSourceUrl());
        // The local subtitle file is named after the course id plus ".srt", inside the app's
        // subtitle directory.
        assertEquals(OpenUtils.getSubtitleDirectory(detail) + "c01.srt", play.getSubtitlePath());
    }

    @Test
    public void courseDetailResolvesTheStreamAndWarnsOnMobileDataBeforePlaying() throws Exception {
        final VideoDetail detail = Robolectric.buildActivity(VideoDetail.class, detailOf("c01")).setup().visible().get();
        waitFor(() -> detail.findViewById(R.id.player_wait).getVisibility() == View.VISIBLE);
        // Once player_wait shows, the page's title, category, school, lecturer and introduction
        // have been filled in.
        assertEquals("即将播放 心理学导论", text(detail, R.id.player_title));
        assertEquals("心理学导论", text(detail, R.id.video_title));
        assertEquals("类型：心理", text(detail, R.id.video_type));
        assertEquals("学校：北方示范大学", text(detail, R.id.video_school));
        assertEquals("讲师：王明", text(detail, R.id.video_lecturer));
        assertEquals("课程简介：从感知、记忆到情绪，认识心理学的基本问题。", text(detail, R.id.video_introduction));

        detail.findViewById(R.id.player_play).performClick();
        // the machine's network is mobile data
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        MyAlertDialog dialog = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.open_network_tips),
                ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        dialog.findViewById(R.id.alert_dialog_btn_left).performClick();
        VideoInfo play = started(detail, VideoViewPlayingActivity.class);
        // Both the resolved stream and the remote subtitle url come from the course page, fetched
        // by its url alone.
        assertEquals("http://media.open-course.example/video/c01.mp4", play.getSourceUrl());
        assertEquals("http://open.163.com/subtitle/c01_bi.srt", play.getSubtitleUrl());
        assertEquals(OpenUtils.getSubtitleDirectory(detail) + "c01.srt", play.getSubtitlePath());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // As on the news screen, sharing ends in the failure toast here.
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerShowsTheSubtitleOfThePositionAndKeepsItInTheHistory() throws Exception {
        // A fully filled VideoInfo lets the player start without the detail screen.
        VideoInfo info = new VideoInfo();
        info.setUrl(PAGE + "c01.html");
        info.setCourseName("心理学导论");
        info.setThumbnailUrl("http://img.open-course.example/cover/c01.jpg");
        info.setSourceUrl("http://media.open-course.example/video/c01.mp4");
        info.setSubtitleUrl("http://open.163.com/subtitle/c01_bi.srt");
        info.setSubtitlePath(OpenUtils.getSubtitleDirectory(RuntimeEnvironment.getApplication()) + "c01.srt");
        ActivityController<VideoViewPlayingActivity> player = Robolectric.buildActivity(VideoViewPlayingActivity.class,
                new Intent().putExtra(VideoDetail.VIDEO_INFO_KEY, info)).setup().visible();
        VideoView video = (VideoView) player.get().findViewById(R.id.video_view);
        // The shadow VideoView records the uri and the play state without decoding anything.
        assertEquals(info.getSourceUrl(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        final VideoViewPlayingActivity screen = player.get();
        // A non-empty cue at 0 means the subtitle has been fetched and parsed, and the file then
        // exists at the given path.
        waitFor(() -> !screen.subtitleAt(0).isEmpty());
        assertTrue(new File(info.getSubtitlePath()).exists());
        // 200 ms of looper time lets the subtitle view update for position 0.
        idle(200);
        assertEquals("欢迎来到心理学导论\nWelcome to Introduction to Psychology", text(player.get(), R.id.subtitle_text));
        // At 6500 ms the second cue is the one shown.
        video.seekTo(6500);
        idle(200);
        assertEquals("今天我们谈谈感知\nToday we talk about perception", text(player.get(), R.id.subtitle_text));

        // Pausing writes the history row keyed by the page url, and 6500 ms is stored as 6 whole
        // seconds.
        player.pause();
        OpenHistory history = DBManager.getInstance().getOpenHelper().<Dao<OpenHistory, String>, OpenHistory>getDao(OpenHistory.class)
                .queryForId(info.getUrl());
        assertEquals(6, history.getVideo_played_time());
        assertEquals("心理学导论", history.getVideo_title_detail());
        assertEquals(info.getThumbnailUrl(), history.getVideo_thumb_url());
    }

    @Test
    public void playHistoryListsTheWatchedVideosOpensAndDeletesThem() throws Exception {
        Dao<OpenHistory, String> dao = DBManager.getInstance().getOpenHelper().getDao(OpenHistory.class);
        // Two rows: c01 played for 125 s, c02 for 30 s, with c02 written second.
        for (Object[] row : new Object[][]{{"c01", "心理学导论", 125}, {"c02", "唐诗宋词赏读", 30}}) {
            OpenHistory history = new OpenHistory();
            history.setVideo_url(PAGE + row[0] + ".html");
            history.setVideo_thumb_url("http://img.open-course.example/cover/" + row[0] + ".jpg");
            history.setVideo_title_detail((String) row[1]);
            history.setVideo_played_time((Integer) row[2]);
            dao.createOrUpdate(history);
        }
        OpenFrame frame = Robolectric.buildActivity(OpenFrame.class).setup().get();
        shadowOf(frame).clickMenuItem(R.id.action_history);
        Intent open = shadowOf(frame).getNextStartedActivity();
        assertEquals(PlayHistory.class.getName(), open.getComponent().getClassName());
        PlayHistory screen = Robolectric.buildActivity(PlayHistory.class, open).setup().visible().get();
        ListView list = (ListView) screen.findViewById(R.id.history_list);
        // Runs the pending layout, so the list has child views to read.
        idle(0);
        // the last watched first
        assertEquals("唐诗宋词赏读", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());
        // 125 seconds shows as 02:05, unchanged under the +5:30 zone set in setUp.
        assertEquals("观看到 02:05", ((TextView) list.getChildAt(1).findViewById(R.id.subtitle)).getText());

        // Opening an entry passes its page url and uses the stored thumbnail as the cover.
        list.performItemClick(list.getChildAt(0), 0, 0);
        VideoInfo info = started(screen, VideoDetail.class);
        assertEquals(PAGE + "c02.html", info.getUrl());
        assertEquals("http://img.open-course.example/cover/c02.jpg", info.getCoverUrl());

        // Each pass long-clicks the top row and confirms with the left button, so the count drops
        // from 2 to 1 to 0.
        for (int left = 1; left >= 0; left--) {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_left).performClick();
            assertEquals(left, dao.countOf());
        }
        // With no entries left, the empty view replaces the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
