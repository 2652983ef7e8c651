/*
 * Part of the replacement server (stand-in for the app's own API server): the timetables and scores
 * the users upload (SyncCourseAction: action 0 keeps a course, 1 removes it; SyncScoreAction), and
 * the course search of the add-course screen (SearchClassInfo: name or course number, in the dean
 * system's timetable slots). Data section "deanSync": "courses" and "scores" by user number.
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class DeanSync implements ReplacementServer.Part {

    /** What tells two uploaded courses apart. */
    static final List<String> COURSE_KEYS = Arrays.asList("course_name", "course_place", "course_teacher",
            "course_weekday", "course_section", "course_week", "course_type");

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("SyncCourseAction", this::syncCourses);
        server.action("SyncScoreAction", this::syncScores);
        server.action("SearchClassInfo", this::search);
    }

    /** The user's list in the given section of "deanSync", made when missing. */
    JSONArray mine(String section, String user) {
        JSONObject all = server.data().getJSONObject("deanSync").getJSONObject(section);
        if (!all.containsKey(user))
            all.put(user, new JSONArray());
        return all.getJSONArray(user);
    }

    static boolean sameCourse(JSONObject a, JSONObject b) {
        for (String key : COURSE_KEYS)
            if (!String.valueOf(a.get(key)).equals(String.valueOf(b.get(key))))
                return false;
        return true;
    }

    JSONObject syncCourses(Call call, JSONObject params) throws Exception {
        if (call.user() == null)
            return ApiSite.status("NOT_LOGIN");
        JSONArray mine = mine("courses", call.user());
        JSONArray sent = params.getJSONArray("course_list");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject course = sent.getJSONObject(i);
            mine.removeIf(kept -> sameCourse((JSONObject) kept, course));
            if (course.getIntValue("course_action") == 0) {
                JSONObject kept = new JSONObject(true);
                kept.putAll(course);
                kept.remove("course_action");
                mine.add(kept);
            }
        }
        server.save();
        return ApiSite.status("SUCCESS");
    }

    /** A score replaces the one of the same year, term and course. */
    JSONObject syncScores(Call call, JSONObject params) throws Exception {
        if (call.user() == null)
            return ApiSite.status("NOT_LOGIN");
        JSONArray mine = mine("scores", call.user());
        JSONArray sent = params.getJSONArray("score_list");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject score = sent.getJSONObject(i);
            mine.removeIf(kept -> ((JSONObject) kept).getString("school_year").equals(score.getString("school_year"))
                    && String.valueOf(((JSONObject) kept).get("course_term")).equals(String.valueOf(score.get("course_term")))
                    && String.valueOf(((JSONObject) kept).get("course_name")).equals(String.valueOf(score.get("course_name"))));
            mine.add(score);
        }
        server.save();
        return ApiSite.status("SUCCESS");
    }

    /** The timetable slots whose name holds the text or whose number is it, a page of page_size from page_num 1. */
    JSONObject search(Call call, JSONObject params) {
        Dean dean = (Dean) server.sites.get(Dean.HOST);
        String text = params.getString("message");
        int size = Math.max(1, params.getIntValue("page_size")), from = (Math.max(1, params.getIntValue("page_num")) - 1) * size;
        JSONArray found = new JSONArray();
        int n = 0;
        for (Object o : dean.dean().getJSONObject("courses").values()) {
            JSONObject c = (JSONObject) o;
            if (text == null || !(c.getString("name").contains(text) || c.getString("number").equals(text)) || n++ < from
                    || found.size() >= size)
                continue;
            int start = new int[]{1, 3, 6, 8, 10, 12}[c.getIntValue("lecture") - 1];
            JSONObject info = new JSONObject(true);
            info.put("course_academic_semester", dean.term());
            info.put("course_name", c.getString("name"));
            info.put("course_section", start + "-" + (start + c.getIntValue("length") - 1));
            info.put("course_week", c.getString("weeks"));
            info.put("course_place", c.getString("place"));
            info.put("course_teacher", c.getString("teacher"));
            info.put("course_weekday", c.getString("weekday"));
            info.put("course_type", 0);
            found.add(info);
        }
        JSONObject reply = Plugins.reply("course_list", found);
        reply.put("course_academic_semester", dean.term());
        return reply;
    }
}
