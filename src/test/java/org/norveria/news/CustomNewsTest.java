/*
 * Drives the channel-customising screen, CustomNews, against ServerRule's fake server. Each test
 * logs in, reaches CustomNews through the news screen's menu, moves channels between the
 * subscribed grid and the other lists, and then presses back to save. The first test checks the
 * in-memory lists, the subscription array the server stored, and the tab order of the rebuilt news
 * screen. The second makes ManageNewsAction fail, then checks the toast and that the local
 * subscription is unchanged. After each test, the main looper is drained so that late callbacks
 * run inside that test.
 */
package org.norveria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.server.ApiSite;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CustomNews: moving channels between the subscribed grid and the other lists, saved with ManageNewsAction. */
@RunWith(RobolectricTestRunner.class)
public class CustomNewsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule and server
     * data; the assertions read subscriptions back from server.data().
     */
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void finishRequests() throws Exception {
        // Reuses NewsFrameTest's half-second looper drain, so callbacks from requests started here
        // run inside this test and not the next one.
        NewsFrameTest.settleRequests();
    }

    /** The screen as the news screen's menu opens it. */
    private static CustomNews open() throws Exception {
        // Builds the news screen the way the app would, because CustomNews is only opened from its
        // menu.
        NewsFrame frame = Robolectric.buildActivity(NewsFrame.class).setup().get();
        // The more item is expected to start CustomNews and close NewsFrame; the assertion below
        // checks the closing.
        shadowOf(frame).clickMenuItem(R.id.action_more);
        assertTrue(frame.isFinishing());
        // The intent NewsFrame started is taken from the rule and used to build CustomNews, so the
        // screen gets the extras NewsFrame put.
        return Robolectric.buildActivity(CustomNews.class, ServerRule.nextActivity()).setup().get();
    }

    /**
     * Renders each row fresh from the adapter, with no convertView and no parent, and clicks the
     * name layout of every row whose text matches. With duplicate names, every match would be
     * clicked.
     */
    private static void tap(BaseAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows rendered this way carry the click listeners that getView wires up, so
            // performClick reaches the adapter's own handler.
            View row = adapter.getView(i, null, null);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.columnName)).getText().toString()))
                row.findViewById(R.id.columnNameLayout).performClick();
        }
    }

    @Test
    public void movedChannelsAreSavedAndBecomeTheTabs() throws Exception {
        // The first account starts with three subscribed channels; logIn returns only once all
        // three are stored locally.
        NewsFrameTest.logIn("5120140001", "zs123456", 3);
        CustomNews custom = open();
        GridView grid = (GridView) custom.findViewById(R.id.draggridview);
        assertEquals(Arrays.asList("学校要闻", "校园活动", "计算机科学与技术学院"), custom.customChannelNames);
        // Tapping position 0, a default channel, changes nothing, as the next assertion shows.
        // Position 2, the college, is removed from the grid.
        grid.performItemClick(null, 0, 0); // a default channel stays
        grid.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList("学校要闻", "校园活动"), custom.customChannelNames);
        // The removed college channel does not join the other-column list, which keeps only its
        // two entries.
        assertEquals(Arrays.asList("教务通知", "学术动态"), custom.otherColumnChannelNames);
        // The academy list stays hidden until its header layout is clicked.
        assertEquals(View.GONE, custom.academyListView.getVisibility());
        custom.findViewById(R.id.OtherAcademyLayout).performClick();
        assertEquals(View.VISIBLE, custom.academyListView.getVisibility());
        // Taps go through the adapters, not the ListViews, which gives the same per-row click the
        // screen would get.
        tap(custom.academyAdapter, "信息工程学院");
        tap(custom.columnAdapter, "教务通知");
        // Each tapped channel is appended to the end of the grid in tap order: the college first,
        // then the column.
        assertEquals(Arrays.asList("学校要闻", "校园活动", "信息工程学院", "教务通知"), custom.customChannelNames);

        // Back is what saves: it sends the new subscription to the server and starts NewsFrame
        // again.
        custom.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = ServerRule.nextActivity();
        assertEquals(NewsFrame.class.getName(), back.getComponent().getClassName());
        List<Integer> subscribed = server.server.data().getJSONObject("news").getJSONObject("subscriptions")
                .getJSONArray("5120140001").toJavaList(Integer.class);
        // The stored array is not in grid order. The college, id 6, was tapped before the column,
        // id 2, yet 2 comes first after the defaults 1 and 4.
        assertEquals(Arrays.asList(1, 4, 2, 6), subscribed);
        NewsFrame frame = Robolectric.buildActivity(NewsFrame.class, back).setup().get();
        // The reopened news screen orders its tabs by ascending channel id (1, 2, 4, 6), not by
        // grid order.
        assertEquals(Arrays.asList("学校要闻", "教务通知", "校园活动", "信息工程学院"), NewsFrameTest.tabs(frame));
    }

    @Test
    public void failedSaveSaysSoAndKeepsTheChannels() throws Exception {
        NewsFrameTest.logIn("5120140001", "zs123456", 3);
        CustomNews custom = open();
        ((GridView) custom.findViewById(R.id.draggridview)).performItemClick(null, 2, 0);
        // From here on, every ManageNewsAction call answers with SERVER_UNAVAILABLE.
        server.server.action("ManageNewsAction", (call, params) -> ApiSite.status("SERVER_UNAVAILABLE"));
        custom.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The failure toast comes from the request callback, so the test polls for it.
        waitFor(() -> "管理新闻频道失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // NewsFrame is started even though the save failed.
        assertEquals(NewsFrame.class.getName(), ServerRule.nextActivity().getComponent().getClassName());
        // The local table still has the college flagged as subscribed, so a failed save leaves the
        // database untouched.
        assertEquals(Arrays.asList("学校要闻", "校园活动", "计算机科学与技术学院"), NewsFrameTest.subscribed());
    }
}
