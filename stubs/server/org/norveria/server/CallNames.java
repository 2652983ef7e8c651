/*
 * Part of the replacement server (stand-in for the app's own API server): the teachers' classes
 * and their roll calls. Data section "classes": by class number, the class as the teacher posted
 * it (PostClassInfo), its students (PostClassUser) and every roll-call record (SyncCallName:
 * user_number, call_name_type 0 = absent, 1 = an absence taken back, call_name_time in ms).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CallNames implements ReplacementServer.Part {

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("PostClassInfo", (call, params) -> {
            JSONObject c = find(call, params);
            if (c != null)
                for (String key : params.keySet())
                    if (key.startsWith("class_"))
                        c.put(key, params.get(key));
            return save(c);
        });
        server.action("PostClassUser", (call, params) -> {
            JSONObject c = find(call, params);
            if (c != null)
                c.put("users", JSON.parseArray(params.getString("user_list")));
            return save(c);
        });
        server.action("SyncCallName", this::sync);
    }

    /** The class of params' class_number (made when new), or null without a login or a number. */
    JSONObject find(Call call, JSONObject params) {
        String number = params.getString("class_number");
        if (call.user() == null || number == null)
            return null;
        JSONObject classes = server.data().getJSONObject("classes");
        if (!classes.containsKey(number)) {
            JSONObject c = new JSONObject(true);
            c.put("teacher", call.user());
            c.put("call_name_list", new JSONArray());
            classes.put(number, c);
        }
        return classes.getJSONObject(number);
    }

    JSONObject save(JSONObject c) throws Exception {
        if (c == null)
            return ApiSite.status("LACK_NECESSARY_PARAMETER");
        server.save();
        return ApiSite.status("SUCCESS");
    }

    /** Adds the sent records to the class; answers with all its records. */
    JSONObject sync(Call call, JSONObject params) throws Exception {
        JSONObject c = find(call, params);
        if (c == null)
            return ApiSite.status("LACK_NECESSARY_PARAMETER");
        if (!call.user().equals(c.getString("teacher")))
            return ApiSite.status("ACCESS_DENIED");
        JSONArray sent = params.getJSONArray("call_name_list");
        if (sent != null && !sent.isEmpty()) {
            c.getJSONArray("call_name_list").addAll(sent);
            server.save();
        }
        JSONObject reply = ApiSite.status("SUCCESS");
        reply.put("class_number", params.getString("class_number"));
        reply.put("class_term", params.getString("class_term"));
        reply.put("call_name_list", c.getJSONArray("call_name_list"));
        return reply;
    }
}
