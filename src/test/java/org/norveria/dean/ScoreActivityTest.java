/*
 * Tests the score screen and the dean login in front of it, against the ServerRule test server.
 * loggedInTarget logs into the app, opens an entry screen, follows it to DeanLogin and returns the
 * intent DeanLogin then starts; ExamActivityTest reuses it. openScores builds ScoreActivity from
 * that intent and waits for the bottom bar. The tests cover a refused dean password, the default
 * term and its grade-point averages, and refresh with upload. They also cover the term and year
 * wheels, and a score held back until its evaluation is sent through EvaluateListActivity and
 * EvaluateWebViewActivity.
 */
package org.norveria.dean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.nextActivity;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.dean.AccountDB;
import org.norveria.database.dean.ScoreDB;
import org.norveria.dean.wheel.widget.WheelView;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Opens the entry screen with no dean account kept: it sends the user to DeanLogin, which logs in with the stored system account. */
    static Intent loggedInTarget(Class<? extends Activity> entry) throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        Robolectric.buildActivity(entry).setup();
        // With no dean account stored, the entry screen starts DeanLogin.
        Intent login = nextActivity();
        assertEquals(DeanLogin.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(DeanLogin.class, login).setup();
        // DeanLogin logs in with the system account and starts the entry screen again, and that
        // intent is returned.
        return nextActivity();
    }

    static ScoreActivity openScores() throws Exception {
        ScoreActivity scores = Robolectric.buildActivity(ScoreActivity.class, loggedInTarget(ScoreActivity.class)).setup().get();
        // The bottom bar turns visible once scores are shown.
        waitFor(() -> scores.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        return scores;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView list(ScoreActivity scores) {
        return scores.findViewById(R.id.score_listview);
    }

    @Test
    public void deanLoginRefusesAWrongPasswordAndOpensTheTargetOnSuccess() throws Exception {
        ServerRule.logIn("5120140001", "zs123456");
        // the dean password changed since the system account was stored
        server.server.data().getJSONObject("dean").getJSONObject("students").getJSONObject("5120140001").put("password", "new654321");
        // The score screen sends the user to DeanLogin, whose automatic login is refused.
        Robolectric.buildActivity(ScoreActivity.class).setup();
        DeanLogin login = Robolectric.buildActivity(DeanLogin.class, nextActivity()).setup().get();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        EditText password = login.findViewById(R.id.login_password);
        // The password field is emptied after the refusal.
        assertEquals("", password.getText().toString());

        password.setText("new654321");
        // A sure click with the new password starts the score screen with the LOGIN extra set and
        // finishes the login screen.
        login.findViewById(R.id.login_sure).performClick();
        Intent target = nextActivity();
        assertEquals(ScoreActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra(DeanLogin.LOGIN, false));
        assertTrue(login.isFinishing());
        AccountDB account = DBManager.getInstance().getDeanHelper().getDao(AccountDB.class).queryForEq("user_id", "5120140001").get(0);
        // The stored account takes the new password and the student's name.
        assertEquals("new654321", account.password);
        assertEquals("张三", account.name);
    }

    @Test
    public void showsTheLatestTermWithItsAveragesAndRefreshUploadsTheScores() throws Exception {
        ScoreActivity scores = openScores();
        // The latest term with scores is shown first.
        assertEquals("2026-2027 第1学期", text(scores, R.id.term));
        // Two rows, one of them still waiting for its evaluation.
        assertEquals(2, list(scores).getAdapter().getCount());
        // 高等数学A 82 (5 credits, point 3.2); 数据结构 waits for its evaluation
        assertEquals("3.20", text(scores, R.id.average_point));
        assertEquals("3.20", text(scores, R.id.obligatory_point));

        JSONArray mine = server.server.data().getJSONObject("dean").getJSONObject("scores").getJSONArray("5120140001");
        mine.add(JSONObject.parseObject("{year:'2026-2027',term:'1',number:'10160001',name:'大学英语',nature:'必修',credit:'4',score:'75'}"));
        // The refresh reads the added 大学英语 score for the same term.
        scores.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> list(scores).getAdapter().getCount() == 3);
        // 3.2 * 5 + 2.5 * 4 over 9 credits
        assertEquals("2.89", text(scores, R.id.average_point));
        // the rows read go to the API: 12 courses and CET, 3 term rows
        waitFor(() -> {
            JSONArray synced = server.server.data().getJSONObject("deanSync").getJSONObject("scores").getJSONArray("5120140001");
            return synced != null && synced.size() == 15;
        });
        Iterable<ScoreDB> stored = DBManager.getInstance().getDeanHelper().getDao(ScoreDB.class);
        // Every stored score row must end up marked as sent.
        waitFor(() -> {
            for (ScoreDB score : stored)
                if (score.isSubmit == 0)
                    return false;
            return true;
        });
    }

    @Test
    public void theWheelsChooseATermButNotTheNextOneWithoutScores() throws Exception {
        ScoreActivity scores = openScores();
        scores.findViewById(R.id.school_term).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) dialog.findViewById(R.id.term)).setCurrentItem(1);
        // Term index 1 is the second term of the latest year, which has no scores yet.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前学期没有成绩，请重新选择", ShadowToast.getTextOfLatestToast());
        // The toast explains this and the dialog stays open for another choice.
        assertTrue(dialog.isShowing());

        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(0);
        // The year wheel moves to index 0, the previous year, with the second term still chosen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-2026 第2学期", text(scores, R.id.term));
        // 概率论 58 (3), 离散数学 88 (3), 影视欣赏 absent (2, elective), CET-4
        assertEquals(4, list(scores).getAdapter().getCount());
        // Obligatory points of 1.90 over 6 credits total 11.4. The same total over 8 credits, the
        // absent elective included, is about 1.42.
        assertEquals("1.42", text(scores, R.id.average_point));
        assertEquals("1.90", text(scores, R.id.obligatory_point));
    }

    @Test
    public void theLatestYearsSecondTermIsShownOnceItHasScores() throws Exception {
        // A second-term score in the latest year makes that term the one shown.
        server.server.data().getJSONObject("dean").getJSONObject("scores").getJSONArray("5120140001").add(JSONObject.parseObject(
                "{year:'2026-2027',term:'2',number:'10160002',name:'大学英语(2)',nature:'必修',credit:'4',score:'80'}"));
        ScoreActivity scores = openScores();
        assertEquals("2026-2027 第2学期", text(scores, R.id.term));
        assertEquals(1, list(scores).getAdapter().getCount());
        // A single score of 80 gives 3.00.
        assertEquals("3.00", text(scores, R.id.average_point));
    }

    @Test
    public void aScoreWaitingForEvaluationLeadsToTheFormAndShowsOnceEvaluated() throws Exception {
        ScoreActivity scores = openScores();
        // Row 1 is 数据结构, the score held back for its evaluation.
        list(scores).performItemClick(null, 1, 1);
        Intent listIntent = nextActivity();
        EvaluateListActivity evaluations = Robolectric.buildActivity(EvaluateListActivity.class, listIntent).setup().get();
        ListView rows = evaluations.findViewById(R.id.evaluate_list);
        // One course waits for evaluation.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        Intent formIntent = nextActivity();
        // The form handed to the web view posts to the dean system's submit event.
        assertTrue(formIntent.getStringExtra(EvaluateWebViewActivity.EXTRA_DATA).contains("evaluateOnline:submit"));
        EvaluateWebViewActivity form = Robolectric.buildActivity(EvaluateWebViewActivity.class, formIntent).setup().get();
        WebView web = form.findViewById(R.id.web_view);
        // The form is loaded with the dean system's academic-manager base, so its relative post
        // target resolves there.
        assertEquals("https://matrix.dean.swust.edu.cn/acadmicManager/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        // the web view posts the form to the dean system, which sends it back to the list
        HttpURLConnection post = (HttpURLConnection) new URL(server.server.url()
                + "/matrix.dean.swust.edu.cn/acadmicManager/index.cfm?event=evaluateOnline:submit").openConnection();
        post.setDoOutput(true);
        // Redirects are not followed, so the 302 the dean system answers with is seen directly.
        post.setInstanceFollowRedirects(false);
        try (OutputStream out = post.getOutputStream()) {
            out.write("course=10120003&grade=5".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        // Giving the redirect target to the web view client makes the form screen finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm?event=evaluateOnline:DEFAULT_EVENT");
        assertTrue(form.isFinishing());

        // Passing the form's result to the list shows the all-done toast and finishes the list.
        shadowOf(evaluations).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("全部评价完成", ShadowToast.getTextOfLatestToast());
        assertTrue(evaluations.isFinishing());
        // The score screen then gets the list's result and reloads, and the average rises to 3.56
        // with 数据结构 counted.
        shadowOf(scores).receiveResult(listIntent, shadowOf(evaluations).getResultCode(), null);
        waitFor(() -> "3.56".equals(text(scores, R.id.average_point)));
    }
}
