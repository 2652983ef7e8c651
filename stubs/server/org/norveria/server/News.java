/*
 * Part of the replacement server (stand-in for the app's own API server): the news channels and
 * each user's subscriptions. Data section "news": "channels" (id and name, in the order the app
 * numbers them) and "subscriptions" (channel ids by user number).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class News implements ReplacementServer.Part {

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("GetChannelListAction", this::channels);
        server.action("ManageNewsAction", this::manage);
    }

    JSONObject news() {
        return server.data().getJSONObject("news");
    }

    /** The channels with the given ids, in channel order. */
    JSONArray channels(JSONArray ids) {
        JSONArray found = new JSONArray();
        for (Object channel : news().getJSONArray("channels"))
            if (ids == null || ids.contains(((JSONObject) channel).getInteger("channel_id")))
                found.add(channel);
        return found;
    }

    /** "defaultNumber" gets every channel; a user gets the subscribed ones, or the status alone when none. */
    JSONObject channels(Call call, JSONObject params) {
        String number = params.getString("user_number");
        if ("defaultNumber".equals(number))
            return Plugins.reply("channel_list", channels(null));
        JSONArray subscribed = news().getJSONObject("subscriptions").getJSONArray(number);
        return subscribed == null || subscribed.isEmpty() ? ApiSite.status("SUCCESS")
                : Plugins.reply("channel_list", channels(subscribed));
    }

    /** Action "1" subscribes the user to a channel, "2" unsubscribes; the reply lists the subscriptions after the change. */
    JSONObject manage(Call call, JSONObject params) throws Exception {
        String number = call.user();
        if (number == null)
            return ApiSite.status("NOT_LOGIN");
        JSONObject subscriptions = news().getJSONObject("subscriptions");
        JSONArray mine = subscriptions.getJSONArray(number);
        if (mine == null)
            subscriptions.put(number, mine = new JSONArray());
        JSONArray requests = params.getJSONArray("channel_list");
        for (int i = 0; requests != null && i < requests.size(); i++) {
            Integer id = requests.getJSONObject(i).getInteger("channel_id");
            mine.remove(id);
            if ("1".equals(requests.getJSONObject(i).getString("channel_action")))
                mine.add(id);
        }
        server.save();
        return Plugins.reply("channel_list", channels(mine));
    }
}
