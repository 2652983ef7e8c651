/*
 * Part of the replacement server (stand-in for the app's own API server): the task box. Data
 * section "tasks": "list" (the tasks), "levels" (titles and the exp each starts at, ascending) and
 * "progress" (per user number: exp, coin and "done", per task id the last completion time and the
 * exp that task has given in all). A daily task can be done once a day, an activity task any
 * number of times, any other task once.
 * Ranking: a daily task ranks today's completions by time; any other task ranks by the exp it gave.
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Tasks implements ReplacementServer.Part {

    static final String DAILY = "每日任务";
    static final String ACTIVITY = "活动任务";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("GetTaskList", this::list);
        server.action("SendTaskAction", this::act);
        server.action("GetTaskRankingList", this::ranking);
    }

    private JSONObject section() {
        return server.data().getJSONObject("tasks");
    }

    /** The task of that id, or null. */
    JSONObject task(int id) {
        for (Object task : section().getJSONArray("list"))
            if (((JSONObject) task).getIntValue("task_id") == id)
                return (JSONObject) task;
        return null;
    }

    /** The user's progress, made empty on the first call. */
    JSONObject progress(String user) {
        JSONObject all = section().getJSONObject("progress");
        if (!all.containsKey(user))
            all.put(user, JSONObject.parseObject("{\"exp\":0,\"coin\":0,\"done\":{}}"));
        return all.getJSONObject(user);
    }

    static long time(JSONObject entry) {
        try {
            return new SimpleDateFormat(TIME).parse(entry.getString("time")).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static boolean today(long time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return day.format(new Date(time)).equals(day.format(new Date()));
    }

    /** Whether the task counts as done for the user now: daily ones today, activity ones never, others ever. */
    static boolean done(JSONObject task, JSONObject progress) {
        JSONObject entry = progress.getJSONObject("done").getJSONObject(task.getString("task_id"));
        String type = task.getString("task_type_name");
        return entry != null && !ACTIVITY.equals(type) && (!DAILY.equals(type) || today(time(entry)));
    }

    /** Title, next title and exp still needed for that exp; the last level has no next one. */
    static JSONObject level(JSONArray levels, int exp) {
        int at = 0;
        while (at + 1 < levels.size() && levels.getJSONObject(at + 1).getIntValue("exp") <= exp)
            at++;
        int next = Math.min(at + 1, levels.size() - 1);
        JSONObject level = new JSONObject(true);
        level.put("user_current_title", levels.getJSONObject(at).getString("title"));
        level.put("user_next_title", levels.getJSONObject(next).getString("title"));
        level.put("user_upgrade_exp", Math.max(levels.getJSONObject(next).getIntValue("exp") - exp, 0));
        return level;
    }

    JSONObject list(Call call, JSONObject params) {
        if (call.user() == null)
            return ApiSite.status("NOT_LOGIN");
        JSONObject progress = progress(call.user());
        JSONArray tasks = new JSONArray();
        for (Object value : section().getJSONArray("list")) {
            JSONObject task = (JSONObject) ((JSONObject) value).clone();
            task.put("task_status", done(task, progress) ? 1 : 0);
            tasks.add(task);
        }
        return Plugins.reply("task_list", tasks);
    }

    /** Task 0 only asks for the user's level; any other task is completed, giving its coins and exp. */
    JSONObject act(Call call, JSONObject params) throws Exception {
        if (call.user() == null)
            return ApiSite.status("NOT_LOGIN");
        JSONObject progress = progress(call.user());
        int id = params.getIntValue("task_id"), coin = 0, exp = 0;
        if (id != 0) {
            JSONObject task = task(id);
            if (task == null)
                return ApiSite.status("PARAMETER_ERROR");
            if (done(task, progress))
                return ApiSite.status("TASK_CAN_NOT_DO");
            coin = task.getIntValue("task_coin");
            exp = task.getIntValue("task_exp_value");
            JSONObject done = progress.getJSONObject("done");
            String key = String.valueOf(id);
            JSONObject entry = new JSONObject(true);
            entry.put("time", new SimpleDateFormat(TIME).format(new Date()));
            entry.put("exp", (done.containsKey(key) ? done.getJSONObject(key).getIntValue("exp") : 0) + exp);
            done.put(key, entry);
            progress.put("coin", progress.getIntValue("coin") + coin);
            progress.put("exp", progress.getIntValue("exp") + exp);
            server.save();
        }
        JSONObject reply = ApiSite.status("SUCCESS");
        reply.put("current_obtain_coin", coin);
        reply.put("obtain_exp_value", exp);
        reply.put("user_coin", progress.getIntValue("coin"));
        reply.put("user_exp_value", progress.getIntValue("exp"));
        reply.putAll(level(section().getJSONArray("levels"), progress.getIntValue("exp")));
        return reply;
    }

    /** The first ten, the user's rank and own value; a daily task the user has not done today has no ranking for them. */
    JSONObject ranking(Call call, JSONObject params) {
        String user = call.user();
        if (user == null)
            return ApiSite.status("NOT_LOGIN");
        JSONObject task = task(params.getIntValue("task_id"));
        if (task == null)
            return ApiSite.status("PARAMETER_ERROR");
        boolean daily = DAILY.equals(task.getString("task_type_name"));
        String id = task.getString("task_id");
        List<String> ranked = new ArrayList<>();
        for (String number : section().getJSONObject("progress").keySet())
            if (daily ? done(task, progress(number)) : progress(number).getJSONObject("done").containsKey(id))
                ranked.add(number);
        ranked.sort(Comparator.comparingLong(number -> {
            JSONObject entry = progress(number).getJSONObject("done").getJSONObject(id);
            return daily ? time(entry) : -entry.getLongValue("exp");
        }));
        JSONObject mine = progress(user).getJSONObject("done").getJSONObject(id);
        if (daily && !ranked.contains(user))
            return ApiSite.status("NO_DATA_ON_SERVER");
        JSONArray top = new JSONArray();
        for (String number : ranked.subList(0, Math.min(10, ranked.size()))) {
            JSONObject entry = progress(number).getJSONObject("done").getJSONObject(id);
            JSONObject account = server.data().getJSONObject("users").getJSONObject(number);
            JSONObject row = new JSONObject(true);
            row.put("user_number", number);
            row.put("obtain_point_time", time(entry));
            row.put("task_coin", task.getIntValue("task_coin"));
            row.put("task_exp_value", entry.getIntValue("exp"));
            row.put("user_current_title", level(section().getJSONArray("levels"), progress(number).getIntValue("exp")).get("user_current_title"));
            row.put("user_nickname", account.getString("nick_name"));
            row.put("user_photo_link", account.getString("user_photo_link"));
            row.put("user_signature", account.getString("user_signature"));
            top.add(row);
        }
        JSONObject reply = Plugins.reply("top_rank_list", top);
        reply.put("user_current_rank", ranked.contains(user) ? ranked.indexOf(user) + 1 : ranked.size() + 1);
        reply.put("user_task_exp_value", mine == null ? 0 : mine.getIntValue("exp"));
        if (mine != null)
            reply.put("user_complete_time", time(mine));
        return reply;
    }
}
