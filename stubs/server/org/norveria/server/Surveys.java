/*
 * Part of the replacement server (stand-in for the app's own API server): the surveys. Data
 * section "surveys": per user number, the user's surveys (id, title, page URL, deadline) with the
 * user's state (survey_status 2 = done).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Surveys implements ReplacementServer.Part {

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("getSurveyList", (call, params) -> {
            JSONArray mine = mine(call);
            return mine == null ? ApiSite.status("NOT_LOGIN") : Plugins.reply("survey_list", mine);
        });
        server.action("notifyToEnd", this::end);
    }

    /** The logged-in user's surveys (an empty list for a user without any), or null. */
    JSONArray mine(Call call) {
        String user = call.user();
        if (user == null)
            return null;
        JSONArray mine = server.data().getJSONObject("surveys").getJSONArray(user);
        return mine == null ? new JSONArray() : mine;
    }

    /** Marks the user's survey done. */
    JSONObject end(Call call, JSONObject params) throws Exception {
        JSONArray mine = mine(call);
        if (mine == null)
            return ApiSite.status("NOT_LOGIN");
        for (int i = 0; i < mine.size(); i++)
            if (mine.getJSONObject(i).getIntValue("survey_id") == params.getIntValue("survey_id")) {
                mine.getJSONObject(i).put("survey_status", 2);
                server.save();
                return ApiSite.status("SUCCESS");
            }
        return ApiSite.status("NO_SUCH_SURVEY");
    }
}
