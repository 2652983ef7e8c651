/*
 * Part of the replacement server (stand-in for the lab-booking system, 202.115.175.175): login with
 * the lab password, and the page of the student's booked lab lessons (the term in the secondary
 * navigation, the hidden term inputs, the list in the third table body, the page bar script), as
 * the app's parser reads it. Data section "lab": "yearTerm" ("2026-2027-1"), "accounts" (password
 * and name by student number) and "bookings" (by student: course, project, week, weekday 1-7, first
 * and last lab section, place, teacher).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Lab implements ReplacementServer.Part {

    static final String HOST = "202.115.175.175";
    static final String WEEKDAYS = "一二三四五六日";
    static final int PAGE_SIZE = 10;

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.site(HOST, this::handle);
    }

    JSONObject lab() {
        return server.data().getJSONObject("lab");
    }

    void handle(Call call) throws Exception {
        if (call.path.equals("/StuExpbook/login.jsp"))
            login(call);
        else if (call.path.equals("/StuExpbook/book/bookResult.jsp"))
            bookings(call);
        else
            call.send(404, "text/plain", new byte[0]);
    }

    static String page(String body) {
        return Call.page("实验选课系统", body);
    }

    static String loginPage(String message) {
        return page("<form method=\"post\" action=\"login.jsp\">" + (message == null ? ""
                : "<div class=\"errorMessage\">" + Dean.esc(message) + "</div>")
                + "<input name=\"user_name\"><input name=\"password\" type=\"password\"></form>");
    }

    void login(Call call) throws Exception {
        JSONObject account = call.param("user_name") == null ? null
                : lab().getJSONObject("accounts").getJSONObject(call.param("user_name"));
        if (account == null || !account.getString("password").equals(call.param("password"))) {
            call.html(loginPage("用户名或密码错误"));
            return;
        }
        call.login(call.param("user_name"));
        call.html(page("<div id=\"welcome\">" + Dean.esc(account.getString("name")) + "，欢迎使用实验选课系统</div>"));
    }

    /** The first page of the bookings; without a session, the login page (no page bar). */
    void bookings(Call call) throws Exception {
        String student = call.user();
        if (student == null || lab().getJSONObject("accounts").getJSONObject(student) == null) {
            call.html(loginPage(null));
            return;
        }
        String[] yearTerm = lab().getString("yearTerm").split("-");
        JSONArray bookings = lab().getJSONObject("bookings").getJSONArray(student);
        int total = bookings == null ? 0 : bookings.size();
        StringBuilder list = new StringBuilder("<table><tbody><tr><th>课程</th><th>实验项目</th><th>上课时间</th>"
                + "<th>地点</th><th>教师</th></tr>");
        for (int i = 0; i < Math.min(total, PAGE_SIZE); i++) {
            JSONObject b = bookings.getJSONObject(i);
            list.append(Dean.row(b.getString("course"), b.getString("project"), b.getIntValue("week") + "周星期"
                    + WEEKDAYS.charAt(b.getIntValue("weekday") - 1) + b.getIntValue("start") + "-" + b.getIntValue("end")
                    + "节", b.getString("place"), b.getString("teacher")));
        }
        call.html(page("<div id=\"nav-secondary\"><span>实验选课</span><div><span>" + yearTerm[0] + "-" + yearTerm[1]
                + "学年第" + yearTerm[2] + "学期</span></div></div>"
                + "<table><tbody><tr><td><form method=\"post\"><input type=\"hidden\" name=\"currYearterm\" value=\""
                + lab().getString("yearTerm") + "\"><input type=\"hidden\" name=\"currTeachCourseCode\" value=\"\">"
                + "</form></td></tr></tbody></table>"
                + "<table><tbody><tr><td>已选实验</td><td>共" + total + "项</td></tr></tbody></table>"
                + list + "</tbody></table>"
                + "<script type=\"text/javascript\">createPageBar(" + total + "," + PAGE_SIZE + ",1);</script>"));
    }
}
