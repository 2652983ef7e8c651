/*
 * Part of the replacement server (stand-in for the app's own API server): the chat token of each
 * user and the user's chat groups. Data section "chat": "tokens" by user number, made on the first
 * request; "groups" (discussion groups, each with its "members") and "rooms" (open to everyone).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class Chat implements ReplacementServer.Part {

    @Override
    public void register(ReplacementServer server) {
        server.action("GetRongYunTokenAction", (call, params) -> {
            String number = call.user();
            if (number == null)
                return ApiSite.status("NOT_LOGIN");
            JSONObject tokens = server.data().getJSONObject("chat").getJSONObject("tokens");
            if (!tokens.containsKey(number)) {
                tokens.put(number, UUID.randomUUID().toString().replace("-", ""));
                server.save();
            }
            return Plugins.reply("user_rongchat_token", tokens.getString(number));
        });
        server.action("SynchronizeUserGroup", (call, params) -> {
            String number = call.user();
            if (number == null)
                return ApiSite.status("NOT_LOGIN");
            JSONObject chat = server.data().getJSONObject("chat");
            JSONArray groups = new JSONArray();
            for (Object value : chat.getJSONArray("groups")) {
                JSONObject group = (JSONObject) value;
                if (group.getJSONArray("members").contains(number))
                    groups.add(new JSONObject().fluentPut("group_id", group.getString("group_id"))
                            .fluentPut("group_name", group.getString("group_name")));
            }
            return Plugins.reply("group_list", groups).fluentPut("room_list", chat.getJSONArray("rooms"));
        });
    }
}
