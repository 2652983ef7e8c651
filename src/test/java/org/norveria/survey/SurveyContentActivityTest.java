/*
 * Opens SurveyContentActivity with one survey taken from the ServerRule data and a matching local
 * SurveyDB row, then steps through pages using the ShadowWebView and the page's WebViewClient. It
 * checks that survey links load in the view, that back moves through the WebView history instead
 * of closing, and that loading the end address closes the screen. It also checks that the local
 * row's state and, later and off the test thread, the server's survey_status both become 2.
 */
package org.norveria.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norveria.survey.SurveyListActivityTest.rows;
import static org.norveria.survey.SurveyListActivityTest.storeUser;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.api.model.SurveyInfo;
import org.norveria.database.survey.SurveyDB;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SurveyContentActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void reachingTheEndAddressMarksTheSurveyDoneAndCloses() throws Exception {
        storeUser("5120140001", "zs123456");
        // Keeps the server's own JSON object for this survey, so the final waitFor sees the status
        // written into it.
        JSONObject stored = server.server.data().getJSONObject("surveys").getJSONArray("5120140001").getJSONObject(0);
        SurveyInfo survey = stored.toJavaObject(SurveyInfo.class);
        // The row is created before the activity starts; the final check reads it back as the only
        // row this user has.
        SurveyDB row = new SurveyDB();
        row.survey_user_id = "5120140001";
        row.survey_id = survey.getSurvey_id();
        DBManager.getInstance().getSurveyHelper().getDao(SurveyDB.class).create(row);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyContentActivity.class)
                .putExtra("survey_info", survey).putExtra("survey_user_id", "5120140001");
        SurveyContentActivity activity = Robolectric.buildActivity(SurveyContentActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.webshow);
        ShadowWebView page = shadowOf(web);
        assertEquals(survey.getSurvey_url(), page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();
        String next = survey.getSurvey_url() + "/page/2";
        // A page inside the survey is loaded into the same WebView, so it becomes the last loaded
        // URL.
        client.shouldOverrideUrlLoading(web, next);
        assertEquals(next, page.getLastLoadedUrl());
        // With two history entries the view can go back, so the back key calls goBack once and
        // leaves the activity open.
        page.pushEntryToHistory(survey.getSurvey_url());
        page.pushEntryToHistory(next);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // This address is not one of the survey's pages; loading it ends the survey.
        client.shouldOverrideUrlLoading(web, "http://questionnaire.example/");
        assertTrue(activity.isFinishing());
        assertEquals(2, rows("5120140001").get(0).survey_state);
        // The server is told without blocking, so the status is polled rather than asserted at
        // once.
        waitFor(() -> stored.getIntValue("survey_status") == 2);
    }
}
