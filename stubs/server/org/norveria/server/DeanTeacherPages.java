/*
 * Part of the replacement server (stand-in for the dean system's teacher portal, on the Dean
 * site): the teacher's teaching tasks (teaching classes), the student list of one task, and the
 * teacher's timetable, as the app's parsers read them. Data: "dean" sub-keys "teaching" (each
 * teacher's classes: number, order, weeks "start-end", lessons [weekday, lecture 1..6], place,
 * TSK, students...) and "classStudents" (students of those classes who have no dean account).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Registers three teacher pages on the Dean site, each wrapped by teacher(), which shows the login
 * page when no "teachers" account is found and otherwise hands the teacher's stored classes (an
 * empty array when none) to the handler. courseTask gives one row per class, linking to planTask
 * with the class's TSK. planTask lists that class's students, looking each number up in "students"
 * and then in "classStudents". courseTable fills a six-lecture by seven-day grid and leaves
 * withdrawn classes out. A lesson's time spans two sections from its lecture's start, so lecture 3
 * prints 6-7.
 */
public class DeanTeacherPages implements ReplacementServer.Part {

    static final String[] WEEKDAYS = {"一", "二", "三", "四", "五", "六", "日"};
    static final String[] LECTURES = {"第一讲", "第二讲", "第三讲", "第四讲", "第五讲", "第六讲"};
    static final int[] START_SECTIONS = {1, 3, 6, 8, 10, 12};

    private Dean dean;

    @Override
    public void register(ReplacementServer server) {
        dean = (Dean) server.sites.get(Dean.HOST);
        dean.page("teacherPortal:courseTask", teacher(this::courseTask));
        dean.page("teacherPortal:planTask", teacher(this::planTask));
        dean.page("teacherPortal:courseTable", teacher(this::courseTable));
    }

    /** A page of the logged-in teacher's classes. */
    interface TeacherPage {
        void handle(Call call, JSONArray classes) throws Exception;
    }

    /** The page, given the logged-in teacher's classes; the login page without a teacher session. */
    ReplacementServer.Site teacher(TeacherPage page) {
        return call -> {
            if (dean.account(call, "teachers") == null) {
                call.html(Dean.loginPage("请先登录"));
                return;
            }
            JSONArray classes = dean.dean().getJSONObject("teaching").getJSONArray(call.user());
            page.handle(call, classes == null ? new JSONArray() : classes);
        };
    }

    /** "周一1-2节 周三3-4节" */
    static String time(JSONObject c) {
        StringBuilder time = new StringBuilder();
        for (Object value : c.getJSONArray("lessons")) {
            JSONArray lesson = (JSONArray) value;
            int start = START_SECTIONS[lesson.getIntValue(1) - 1];
            time.append(time.length() == 0 ? "" : " ").append("周").append(WEEKDAYS[lesson.getIntValue(0) - 1])
                    .append(start).append("-").append(start + 1).append("节");
        }
        return time.toString();
    }

    void courseTask(Call call, JSONArray classes) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (Object value : classes) {
            JSONObject c = (JSONObject) value;
            String row = Dean.row(c.getString("id"), c.getString("department"), c.getString("name"), c.getString("number"),
                    c.getString("order"), c.getString("credit"), c.getJSONArray("students").size() + " /" + c.getString("capacity"),
                    c.getString("weeks"), c.getString("campus"), c.getBooleanValue("withdrawn") ? "教学班已撤销" : time(c),
                    c.getString("place"));
            rows.append(row, 0, row.length() - "</tr>".length()).append("<td><a href=\"").append(Dean.INDEX)
                    .append("?event=teacherPortal:planTask&amp;TSK=").append(c.getString("TSK"))
                    .append("\" class=\"list\">学生名单</a></td></tr>");
        }
        call.html(Dean.page("<div class=\"noticeBlock\"><em>" + dean.term() + "</em></div>欢迎，<a class=\"welcomeBoxName\" href=\"#\">"
                + Dean.esc(dean.account(call, "teachers").getString("name")) + "</a><h2>教学任务</h2><div id=\"Current\"><table>"
                + "<thead><tr><th>教学班</th><th>开课单位</th><th>课程</th><th>课程号</th><th>课序号</th><th>学分</th>"
                + "<th>已选/容量</th><th>周次</th><th>校区</th><th>时间</th><th>地点</th><th>名单</th></tr></thead><tbody>"
                + rows + "</tbody></table></div>"));
    }

    void planTask(Call call, JSONArray classes) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (Object value : classes) {
            JSONObject c = (JSONObject) value;
            if (!c.getString("TSK").equals(call.param("TSK")))
                continue;
            JSONArray students = c.getJSONArray("students");
            for (int i = 0; i < students.size(); i++) {
                String number = students.getString(i);
                JSONObject s = dean.dean().getJSONObject("students").getJSONObject(number);
                if (s == null)
                    s = dean.dean().getJSONObject("classStudents").getJSONObject(number);
                rows.append(Dean.row("" + (i + 1), number, s.getString("name"), s.getString("class"), number.substring(2, 6)));
            }
        }
        call.html(Dean.page("<h2>学生名单</h2><table><thead><tr><th>序号</th><th>学号</th><th>姓名</th><th>班级</th><th>年级</th>"
                + "</tr></thead><tbody>" + rows + "</tbody></table>"));
    }

    void courseTable(Call call, JSONArray classes) throws Exception {
        StringBuilder table = new StringBuilder("<table><tr><th></th>");
        for (String day : WEEKDAYS)
            table.append("<th>星期").append(day).append("</th>");
        table.append("</tr>");
        for (int lecture = 1; lecture <= LECTURES.length; lecture++) {
            table.append("<tr><td>").append(LECTURES[lecture - 1]).append("</td>");
            for (int day = 1; day <= 7; day++) {
                table.append("<td>");
                for (Object value : classes) {
                    JSONObject c = (JSONObject) value;
                    for (Object lesson : c.getJSONArray("lessons"))
                        if (!c.getBooleanValue("withdrawn") && ((JSONArray) lesson).getIntValue(0) == day
                                && ((JSONArray) lesson).getIntValue(1) == lecture)
                            table.append("<div><span>").append(Dean.esc(c.getString("name"))).append("</span><span>[")
                                    .append(c.getString("number")).append("]</span><span>")
                                    .append(Dean.esc(dean.account(call, "teachers").getString("name"))).append("</span><span>")
                                    .append(c.getString("weeks")).append("(2)</span><span>").append(Dean.esc(c.getString("place")))
                                    .append("</span></div>");
                }
                table.append("</td>");
            }
            table.append("</tr>");
        }
        call.html(Dean.page(table.append("</table>").toString()));
    }
}
