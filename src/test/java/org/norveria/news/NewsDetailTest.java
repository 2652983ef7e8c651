/*
 * Checks the article screen, NewsDetail, along three routes: a tap in a channel list, an opened
 * news push handled by JPushReceiver, and an id the server does not know. The shown helper waits
 * for the last HTML the screen handed to its WebView. This lets the tests assert on the exact
 * markup, including how img tags are rewritten for each department. Sharing is asserted to end in
 * a failure toast here.
 */
package org.norveria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.news.adapter.NewsListForWebAdapter;
import org.norveria.push.JPushReceiver;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** NewsDetail: the article from ObtainNewsDetail, rewritten per department; opened from the list or a push. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void finishRequests() throws Exception {
        NewsFrameTest.settleRequests();
    }

    /**
     * Polls until loadDataWithBaseURL has been called; the HTML is loaded only after the detail
     * request answers, so reading it at once would give null.
     */
    private static ShadowWebView.LoadDataWithBaseURL shown(NewsDetail detail) throws Exception {
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.newsWebView));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL();
    }

    @Test
    public void tappedNewsShowsTheArticleFittedToTheScreenAndShares() throws Exception {
        // This account's channel 1 tab must show web rows, meaning the list came from the server,
        // before the tap.
        NewsFrameTest.logIn("5120140002", "lm123456", 3);
        NewsFragment news = NewsFragmentTest.channel(Robolectric.buildActivity(NewsFrame.class).setup().get(), 1, NewsListForWebAdapter.class);
        // Row 0 is the pull indicator, so position 1 is the newest article.
        NewsFragmentTest.rows(news).performItemClick(null, 1, 0);
        // The detail screen is built from the exact intent the list started.
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, ServerRule.nextActivity()).setup().get();

        ShadowWebView.LoadDataWithBaseURL page = shown(detail);
        // The base URL is the article's directory on the news site, so relative image paths such
        // as images/1023-2.jpg resolve against it.
        assertEquals("http://news.campus.example/2025/1128/", page.baseUrl);
        assertTrue(page.data.contains("学校举办2026届毕业生就业双选会"));
        // department 1 keeps its first picture as it is; the others fill the width
        assertTrue(page.data.contains("<img src=\"images/1023-1.jpg\">"));
        // Apart from department 1's first image, each image gets the full-width style, and an
        // existing width attribute is kept beside it.
        assertTrue(page.data.contains("<img src=\"images/1023-2.jpg\" width=\"640\" style=\"width:100%;height:auto\">"));
        // A successful load keeps the empty view hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.empty).getVisibility());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // In this environment, the share menu item ends in the failure toast.
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsPushOpensTheArticleWithItsDepartment() throws Exception {
        NewsFrameTest.logIn("5120140001", "zs123456", 3);
        // Builds the intent the push SDK delivers when a notification is opened. The extra is
        // JSON, and it holds the id and the department as strings.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "计算机学院")
                .putExtra(JPushInterface.EXTRA_ALERT, "计算机学院举办程序设计竞赛")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"news\",\"newsId\":\"5001\",\"departmentId\":\"5\"}");
        // The receiver parses the extra and starts NewsDetail; the string "5" arrives as the int
        // extra 5.
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        Intent intent = ServerRule.nextActivity();
        assertEquals(5, intent.getIntExtra("departmentId", 0));
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();

        String html = shown(detail).data;
        assertTrue(html.contains("计算机学院举办程序设计竞赛"));
        // Department 5 styles its first image too; this image had no width attribute, so none is
        // added.
        assertTrue(html.contains("<img src=\"images/5001-1.jpg\" style=\"width:100%;height:auto\">"));
    }

    @Test
    public void unknownArticleShowsTheEmptyView() throws Exception {
        NewsFrameTest.logIn("5120140001", "zs123456", 3);
        // Sets exactly the extras NewsDetail reads: a string id, the availability flag, and an int
        // department.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class)
                .putExtra("mnews_id", "9999").putExtra("isAvailable", true).putExtra("departmentId", 1);
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
        // An unknown id ends with the empty view shown, the WebView hidden, and the progress
        // dialog closed.
        waitFor(() -> detail.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.newsWebView).getVisibility());
        assertFalse(detail.progressDialog.isShowing());
    }
}
