/*
 * Part of the replacement server (stand-in for the Umeng feedback service, fb.umeng.com): each
 * user's conversation with the service. Data section "feedback": conversation id -> its replies in
 * order, each {type "user_reply" | "dev_reply", content, created_at (ms)}; the service answers by
 * adding "dev_reply" entries there. A sync (form fields conversation and replies, a JSON array of
 * {content, created_at}) appends the user's new replies and is answered with all the service's
 * replies of the conversation, each with its id (its place in the conversation).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class Feedback implements ReplacementServer.Part {

    public static final String HOST = "fb.umeng.com";

    @Override
    public void register(ReplacementServer server) {
        server.site(HOST, call -> {
            String id = call.param("conversation");
            if (!call.path.equals("/feedback/sync") || id == null) {
                call.send(404, "text/plain", new byte[0]);
                return;
            }
            JSONObject conversations = server.data().getJSONObject("feedback");
            if (!conversations.containsKey(id))
                conversations.put(id, new JSONArray());
            JSONArray replies = conversations.getJSONArray(id);
            for (Object value : JSON.parseArray(call.param("replies")))
                replies.add(reply("user_reply", (JSONObject) value));
            server.save();
            JSONArray devReplies = new JSONArray();
            for (int i = 0; i < replies.size(); i++)
                if ("dev_reply".equals(replies.getJSONObject(i).getString("type")))
                    devReplies.add(reply(null, replies.getJSONObject(i)).fluentPut("id", String.valueOf(i)));
            call.send(200, "application/json; charset=UTF-8",
                    new JSONObject().fluentPut("replies", devReplies).toJSONString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The content and time of a reply, with the type given. */
    static JSONObject reply(String type, JSONObject from) {
        JSONObject reply = new JSONObject().fluentPut("content", from.getString("content"))
                .fluentPut("created_at", from.getLongValue("created_at"));
        return type == null ? reply : reply.fluentPut("type", type);
    }
}
