/*
 * Part of the replacement server (stand-in for the dean system, matrix.dean.swust.edu.cn over
 * https): login to the student and teacher portals with the dean password, the profile pages and
 * the current teaching week, as the app's parsers read them. Data section "dean": "termStart"
 * (first day of the term), "students" and "teachers" (dean accounts with their profiles).
 * Later parts add the timetable, scores, exams and teacher pages as further events here.
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

public class Dean implements ReplacementServer.Part, ReplacementServer.Site {

    public static final String HOST = "matrix.dean.swust.edu.cn";
    public static final String INDEX = "/acadmicManager/index.cfm";

    private ReplacementServer server;
    /** The pages of index.cfm by event; later parts add theirs with page(). */
    private final Map<String, ReplacementServer.Site> pages = new HashMap<>();

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.site(HOST, this);
        page("studentPortal:DEFAULT_EVENT", call -> portal(call, "students"));
        page("teacherPortal:DEFAULT_EVENT", call -> portal(call, "teachers"));
        page("studentProfile:DEFAULT_EVENT", this::studentProfile);
        page("teacherProfile:DEFAULT_EVENT", this::teacherProfile);
        page("public:teachWeek", this::teachWeek);
    }

    public void page(String event, ReplacementServer.Site page) {
        pages.put(event, page);
    }

    @Override
    public void handle(Call call) throws Exception {
        ReplacementServer.Site page = INDEX.equals(call.path) ? pages.get(call.param("event")) : null;
        if (page == null)
            call.send(404, "text/plain", new byte[0]);
        else
            page.handle(call);
    }

    JSONObject dean() {
        return server.data().getJSONObject("dean");
    }

    /** The logged-in account of the given kind ("students" or "teachers"), or null. */
    public JSONObject account(Call call, String kind) {
        String number = call.user();
        return number == null ? null : dean().getJSONObject(kind).getJSONObject(number);
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    static String page(String body) {
        return Call.page("教务处", body);
    }

    /** The login page of a portal, with a message when there is one. */
    public static String loginPage(String message) {
        return page("<form method=\"post\">" + (message == null ? "" : "<div class=\"errorMessage\">" + esc(message) + "</div>")
                + "<input name=\"user_name\"><input name=\"password\" type=\"password\"></form>");
    }

    /** Posting user_name and password logs in (a session cookie) and shows the portal with the name; GET shows it to a session. */
    void portal(Call call, String kind) throws Exception {
        JSONObject account;
        if (call.param("user_name") != null) {
            account = dean().getJSONObject(kind).getJSONObject(call.param("user_name"));
            if (account == null || !account.getString("password").equals(call.param("password"))) {
                call.html(loginPage("用户名或密码错误"));
                return;
            }
            call.login(call.param("user_name"));
        } else if ((account = account(call, kind)) == null) {
            call.html(loginPage(null));
            return;
        }
        call.html(page("<div class=\"noticeBlock\"><em>" + term() + "</em></div>欢迎，<a class=\"welcomeBoxName\" href=\"#\">"
                + esc(account.getString("name")) + "</a>"));
    }

    /** The current term, e.g. "2026-2027-1": autumn terms start from August. */
    String term() {
        LocalDate start = LocalDate.parse(dean().getString("termStart"));
        int year = start.getMonthValue() >= 8 ? start.getYear() : start.getYear() - 1;
        return year + "-" + (year + 1) + "-" + (start.getMonthValue() >= 8 ? 1 : 2);
    }

    static String row(String... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String cell : cells)
            row.append("<td>").append(esc(cell)).append("</td>");
        return row.append("</tr>").toString();
    }

    void studentProfile(Call call) throws Exception {
        JSONObject s = account(call, "students");
        if (s == null) {
            call.html(loginPage("请先登录"));
            return;
        }
        call.html(page("<table><tr><th colspan=\"6\">学籍信息</th></tr>"
                + row("姓名", s.getString("name"), "性别", s.getString("sex"), "出生日期", s.getString("birthday"))
                + row("身份证号", s.getString("idCard")) + row("学号", call.user())
                + row("学院", s.getString("college")) + row("专业", s.getString("specialty")) + "</table>"
                + "<table><tr><th colspan=\"2\">班级信息</th></tr>" + row("班级", s.getString("class")) + "</table>"));
    }

    void teacherProfile(Call call) throws Exception {
        JSONObject t = account(call, "teachers");
        if (t == null) {
            call.html(loginPage("请先登录"));
            return;
        }
        call.html(page("<table>" + row("工号", call.user(), "身份证号", t.getString("idCard"))
                + row("姓名", t.getString("name"), "性别", t.getString("sex")) + row("部门", t.getString("department"))
                + row("职称", t.getString("capacity"), "学历", t.getString("education")) + "</table>"));
    }

    /** The teaching week of today: week 1 is the week of termStart. */
    void teachWeek(Call call) throws Exception {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(dean().getString("termStart")), LocalDate.now());
        call.html(page("当前为第<span id=\"teachWeek\">" + Math.max(1, days / 7 + 1) + "</span>教学周"));
    }
}
