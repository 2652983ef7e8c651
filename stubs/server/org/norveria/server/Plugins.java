/*
 * Part of the replacement server (stand-in for the app's own API server): what the app's frame
 * fetches. Data sections "plugins" (the modules of the 发现 grid, each with its entry class),
 * "versions" (releases of the app itself, plugin 1000), "proxies" and "welcome" (the picture).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Plugins implements ReplacementServer.Part {

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("SyncProxy", (call, params) -> reply("proxy_list", server.data().getJSONArray("proxies")));
        server.action("GetPlugList", this::list);
        server.action("GetPlugInfo", this::info);
        server.action("UpdatePlug", this::latest);
        server.action("GetWelcomePic", (call, params) -> {
            JSONObject reply = ApiSite.status("SUCCESS");
            reply.putAll(server.data().getJSONObject("welcome"));
            return reply;
        });
    }

    static JSONObject reply(String key, Object value) {
        JSONObject reply = ApiSite.status("SUCCESS");
        reply.put(key, value);
        return reply;
    }

    /** 20 plugins a page, from curr_page 1. */
    JSONObject list(Call call, JSONObject params) {
        JSONArray plugins = server.data().getJSONArray("plugins");
        int from = Math.min(Math.max(params.getIntValue("curr_page") - 1, 0) * 20, plugins.size());
        return reply("plugin_list", plugins.subList(from, Math.min(from + 20, plugins.size())));
    }

    JSONObject info(Call call, JSONObject params) {
        for (Object plugin : server.data().getJSONArray("plugins"))
            if (((JSONObject) plugin).getIntValue("plugin_id") == params.getIntValue("plugin_id")) {
                JSONObject reply = ApiSite.status("SUCCESS");
                reply.putAll((JSONObject) plugin);
                return reply;
            }
        return ApiSite.status("NO_DATA_ON_SERVER");
    }

    /** For each plugin the app sent, its latest release (of "versions", else of "plugins"). */
    JSONObject latest(Call call, JSONObject params) {
        JSONArray found = new JSONArray();
        JSONArray sent = params.getJSONArray("plugin_list");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject newest = null;
            for (String section : new String[]{"versions", "plugins"})
                for (Object value : server.data().getJSONArray(section)) {
                    JSONObject plugin = (JSONObject) value;
                    if (plugin.getIntValue("plugin_id") == sent.getJSONObject(i).getIntValue("plugin_id")
                            && (newest == null || compare(plugin.getString("plugin_version"), newest.getString("plugin_version")) > 0))
                        newest = plugin;
                }
            if (newest != null)
                found.add(newest);
        }
        return reply("plugin_list", found);
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q)
                return Long.compare(p, q);
        }
        return 0;
    }
}
