/*
 * Tests SurveyListActivity against the ServerRule's survey data for a stored user. The list fills
 * from a background load, so awaitList waits for a new adapter before any item is read. storeUser
 * and rows are public and static so other survey tests can seed the logged-in account and read its
 * SurveyDB rows. The tests cover item texts and icons, local storage of the list, tapping done and
 * open surveys, share failure, a refresh that shows a survey finished on the server, and the empty
 * view for no surveys and for a failed load.
 */
package org.norveria.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.api.model.SurveyInfo;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.survey.SurveyDB;
import org.norveria.frame.R;
import org.norveria.server.ApiSite;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The account the app keeps after its login. */
    public static void storeUser(String number, String password) throws Exception {
        UserInfoDB user = new UserInfoDB();
        user.user_stu_id = number;
        user.user_password = password;
        user.user_info_version = 1;
        // createOrUpdate, so storing the same account again updates its row instead of failing on
        // a duplicate.
        DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).createOrUpdate(user);
    }

    public static List<SurveyDB> rows(String user) throws Exception {
        Dao<SurveyDB, String> dao = DBManager.getInstance().getSurveyHelper().getDao(SurveyDB.class);
        // Every local row whose survey_user_id column equals user; an empty list if there are
        // none.
        return dao.queryForEq("survey_user_id", user);
    }

    private ListView awaitList(SurveyListActivity activity, ListAdapter old) throws Exception {
        ListView list = activity.findViewById(R.id.question_list);
        // Pass the adapter seen before: the wait ends only on a different, non-null one. Pass null
        // for the first load.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
        return list;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersSurveysStoresThemAndOpensAnUnfinishedOne() throws Exception {
        storeUser("5120140001", "zs123456");
        SurveyListActivity activity = Robolectric.setupActivity(SurveyListActivity.class);
        ListView list = awaitList(activity, null);

        // This user has three surveys on the server. Position 2 is done and shows the complete
        // icon; position 0 is open and shows the not-complete one.
        assertEquals(3, list.getAdapter().getCount());
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("图书馆服务与开放时间问卷", text(last, R.id.tv_ques_title));
        assertEquals("截止日期：2016-05-20", text(last, R.id.tv_ques_deadline));
        assertEquals(R.drawable.ic_survey_complete,
                shadowOf(last.findViewById(R.id.ques_img).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_survey_not_comple, shadowOf(list.getAdapter().getView(0, null, list)
                .findViewById(R.id.ques_img).getBackground()).getCreatedFromResId());
        // Loading the list also stores one local row per listed survey.
        assertEquals(3, rows("5120140001").size());

        // Tapping a done survey starts nothing and only shows a toast.
        list.performItemClick(last, 2, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("您已完成所有问卷"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // An open survey starts SurveyContentActivity with its SurveyInfo (status 0) and the user
        // id, the extras SurveyContentActivityTest reads.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, ((SurveyInfo) started.getSerializableExtra("survey_info")).getSurvey_status());
        assertEquals("5120140001", started.getStringExtra("survey_user_id"));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing from the menu ends in the same failure toast that ShareTest checks.
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShowsASurveyFinishedElsewhereAsDone() throws Exception {
        storeUser("5120140001", "zs123456");
        SurveyListActivity activity = Robolectric.setupActivity(SurveyListActivity.class);
        ListView list = awaitList(activity, null);
        // Marks the third server survey done only after the first load, so only the refresh can
        // bring the change in.
        server.server.data().getJSONObject("surveys").getJSONArray("5120140001").getJSONObject(2).put("survey_status", 2);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        list = awaitList(activity, list.getAdapter());
        assertEquals(R.drawable.ic_survey_complete, shadowOf(list.getAdapter().getView(2, null, list)
                .findViewById(R.id.ques_img).getBackground()).getCreatedFromResId());
        // Survey 103 is the third one; only its row is checked, and nothing is asserted if no such
        // row exists.
        for (SurveyDB row : rows("5120140001"))
            if (row.survey_id == 103)
                assertEquals(2, row.survey_state);
    }

    @Test
    public void showsTheEmptyViewWithoutSurveysAndOnFailure() throws Exception {
        // This account has no surveys on the server, so the empty view shows survey_no_survey.
        storeUser("5120140003", "wl123456");
        SurveyListActivity activity = Robolectric.setupActivity(SurveyListActivity.class);
        View empty = activity.findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.survey_no_survey), text(empty, R.id.load_fail));

        // From here on getSurveyList answers SERVER_UNAVAILABLE. The refresh then puts the
        // load-fail text in the same empty view.
        server.server.action("getSurveyList", (call, params) -> ApiSite.status("SERVER_UNAVAILABLE"));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> text(empty, R.id.load_fail).equals(activity.getString(R.string.survey_load_fail)));
    }
}
