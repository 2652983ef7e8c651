/*
 * Part of the replacement server (stand-in for the app's own API server): the news channels, each
 * user's subscriptions and the articles. Data section "news": "channels" (id and name, in the order
 * the app numbers them), "subscriptions" (channel ids by user number) and "articles" (each with its
 * channel_id, the fields of a list item, news_timestamp "yyyy-MM-dd HH:mm:ss" and the HTML news_info).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class News implements ReplacementServer.Part {

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("GetChannelListAction", this::channels);
        server.action("ManageNewsAction", this::manage);
        server.action("ObtainNewsList", this::list);
        server.action("ObtainNewsDetail", this::detail);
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

    /**
     * news_number articles of the channel, newest first: user_action 1 the ones just newer than
     * news_timestamp, else (2) the ones older; a timestamp "yyyyMMdd" stands for the end of that day.
     */
    JSONObject list(Call call, JSONObject params) {
        if (call.user() == null)
            return ApiSite.status("NOT_LOGIN");
        String from = params.getString("news_timestamp");
        if (from.matches("\\d{8}"))
            from = from.substring(0, 4) + "-" + from.substring(4, 6) + "-" + from.substring(6) + " 24";
        boolean newer = params.getIntValue("user_action") == 1;
        List<JSONObject> found = new ArrayList<>();
        int total = 0;
        for (Object value : news().getJSONArray("articles")) {
            JSONObject article = (JSONObject) value;
            if (article.getIntValue("channel_id") != params.getIntValue("channel_id"))
                continue;
            total++;
            int order = article.getString("news_timestamp").compareTo(from);
            if (newer ? order > 0 : order < 0) {
                JSONObject item = new JSONObject(true);
                item.putAll(article);
                item.remove("news_info");
                found.add(item);
            }
        }
        found.sort((a, b) -> b.getString("news_timestamp").compareTo(a.getString("news_timestamp")));
        int number = Math.min(params.getIntValue("news_number"), found.size());
        JSONObject reply = Plugins.reply("news_total_number", total);
        reply.put("newsdetail_list", newer ? found.subList(found.size() - number, found.size()) : found.subList(0, number));
        return reply;
    }

    JSONObject detail(Call call, JSONObject params) {
        if (call.user() == null)
            return ApiSite.status("NOT_LOGIN");
        for (Object value : news().getJSONArray("articles"))
            if (((JSONObject) value).getString("news_id").equals(params.getString("news_id"))) {
                JSONObject reply = ApiSite.status("SUCCESS");
                reply.putAll((JSONObject) value);
                return reply;
            }
        return ApiSite.status("NO_DATA_ON_SERVER");
    }
}
