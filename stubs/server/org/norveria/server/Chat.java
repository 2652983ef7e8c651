/*
 * Part of the replacement server (stand-in for the app's own API server): the chat token of each
 * user. Data section "chat": "tokens" by user number, made on the first request.
 */
package org.norveria.server;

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
    }
}
