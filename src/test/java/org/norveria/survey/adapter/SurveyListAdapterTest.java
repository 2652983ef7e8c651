/*
 * Checks that building a SurveyListAdapter reconciles each survey's done state between the server
 * list and the user's local SurveyDB rows, and puts open surveys ahead of done ones. The
 * constructor alone does this work. It changes the passed SurveyInfo objects in place, updates the
 * local rows, and sends done states to the server in the background. So the test discards the
 * adapter and reads the infos, the table and the server data.
 */
package org.norveria.survey.adapter;

import static org.junit.Assert.assertEquals;
import static org.norveria.survey.SurveyListActivityTest.rows;
import static org.norveria.survey.SurveyListActivityTest.storeUser;
import static org.norveria.testing.ServerRule.waitFor;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.api.model.SurveyInfo;
import org.norveria.database.survey.SurveyDB;
import org.norveria.survey.util.SurveyList;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyListAdapterTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Server says 102 done, the phone says 101 done, both say 103 open. */
    @Test
    public void doneOnEitherSideBecomesDoneOnBothAndOpenSurveysComeFirst() throws Exception {
        storeUser("5120140001", "zs123456");
        List<SurveyInfo> infos = new ArrayList<>();
        // Each triple is survey id, server status and local state, where 2 is done and 0 is open.
        int[][] states = {{102, 2, 0}, {101, 0, 2}, {103, 0, 0}};
        for (int[] state : states) {
            SurveyInfo info = new SurveyInfo();
            info.setSurvey_id(state[0]);
            info.setSurvey_status(state[1]);
            infos.add(info);
            SurveyDB row = new SurveyDB();
            row.survey_user_id = "5120140001";
            row.survey_id = state[0];
            row.survey_state = state[2];
            DBManager.getInstance().getSurveyHelper().getDao(SurveyDB.class).create(row);
        }
        SurveyList list = new SurveyList();
        list.setSurveyInfos(infos);

        new SurveyListAdapter(RuntimeEnvironment.getApplication(), list, "5120140001");

        // 102 starts first but, being done, moves behind the open 103; only its final place, last,
        // is checked.
        assertEquals(102, infos.get(2).getSurvey_id());
        for (SurveyInfo info : infos)
            assertEquals(info.getSurvey_id() == 103 ? 0 : 2, info.getSurvey_status());
        for (SurveyDB row : rows("5120140001"))
            assertEquals(row.survey_id == 103 ? 0 : 2, row.survey_state);
        JSONArray onServer = server.server.data().getJSONObject("surveys").getJSONArray("5120140001");
        // The first server entry turns done only after the background report, so it is polled; the
        // third entry, 103, stays 0.
        waitFor(() -> onServer.getJSONObject(0).getIntValue("survey_status") == 2);
        assertEquals(0, onServer.getJSONObject(2).getIntValue("survey_status"));
    }
}
