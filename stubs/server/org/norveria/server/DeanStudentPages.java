/*
 * Part of the replacement server (stand-in for the dean system's student pages): the logged-in
 * student's timetable, scores (with the term averages the site computes), exams, and the teaching
 * evaluation (list, form, submit), as the app's parsers read them. Data in section "dean":
 * "courses" (the timetable slots by id: number, name, teacher, place, weekday, lecture 1-6, length
 * in sections, weeks "s-e"), "timetables" (slot ids by student), "scores" (by student: year, term,
 * number, name, nature, credit, score, makeup; CET rows with listening/reading/writing),
 * "exams" (by student: table, number, name, week, event, date, time, place, seat, building) and
 * "evaluations" (by student: course number -> evaluated). A score waits for its evaluation.
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeanStudentPages implements ReplacementServer.Part {

    static final String[] LECTURES = {"第一讲", "第二讲", "第三讲", "第四讲", "第五讲", "第六讲"};
    static final String[] PERIODS = {"上午", "下午", "晚上"};
    static final String[] EXAM_TABLES = {"finalExamTable", "midExamTable", "resitExamTable"};

    private ReplacementServer server;
    private Dean dean;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        dean = (Dean) server.sites.get(Dean.HOST);
        dean.page("studentPortal:courseTable", this::timetable);
        dean.page("studentPortal:scoreTable", this::scores);
        dean.page("studentPortal:examTable", this::exams);
        dean.page("evaluateOnline:DEFAULT_EVENT", this::evaluations);
        dean.page("evaluateOnline:form", this::evaluationForm);
        dean.page("evaluateOnline:submit", this::evaluate);
    }

    /** The student's rows of a section of "dean" (an empty list when there are none). */
    JSONArray rows(String section, String student) {
        JSONArray rows = dean.dean().getJSONObject(section).getJSONArray(student);
        return rows == null ? new JSONArray() : rows;
    }

    /** The student logged in to the dean system, or null after the login page was sent. */
    String student(Call call) throws Exception {
        if (dean.account(call, "students") != null)
            return call.user();
        call.html(Dean.loginPage("请先登录"));
        return null;
    }

    /** The week grid: a row per lecture (the first of each period opens with the period's cell), a cell per weekday. */
    void timetable(Call call) throws Exception {
        String student = student(call);
        if (student == null)
            return;
        JSONObject courses = dean.dean().getJSONObject("courses");
        StringBuilder table = new StringBuilder("<table><tr><th></th><th></th><th>星期一</th><th>星期二</th>"
                + "<th>星期三</th><th>星期四</th><th>星期五</th><th>星期六</th><th>星期日</th></tr>");
        for (int lecture = 1; lecture <= 6; lecture++) {
            table.append("<tr>");
            if (lecture % 2 == 1)
                table.append("<td rowspan=\"2\">").append(PERIODS[lecture / 2]).append("</td>");
            table.append("<td>").append(LECTURES[lecture - 1]).append("</td>");
            for (int weekday = 1; weekday <= 7; weekday++) {
                table.append("<td>");
                for (Object id : rows("timetables", student)) {
                    JSONObject c = courses.getJSONObject((String) id);
                    if (c.getIntValue("weekday") == weekday && c.getIntValue("lecture") == lecture)
                        table.append("<div class=\"lesson\"><span>").append(Dean.esc(c.getString("name")))
                                .append("</span><span>[").append(c.getString("number")).append("]</span><span>")
                                .append(Dean.esc(c.getString("teacher"))).append("</span><span>")
                                .append(c.getString("weeks")).append("(").append(c.getIntValue("length"))
                                .append(")</span><span>").append(Dean.esc(c.getString("place")))
                                .append("</span></div><div class=\"gap\"></div>");
                }
                table.append("</td>");
            }
            table.append("</tr>");
        }
        call.html(Dean.page("<div class=\"noticeBlock\">" + dean.term() + " 学期课表</div>" + table + "</table>"));
    }

    /** Whether the course still waits for the student's evaluation. */
    boolean awaitsEvaluation(String student, String number) {
        JSONObject mine = dean.dean().getJSONObject("evaluations").getJSONObject(student);
        return mine != null && Boolean.FALSE.equals(mine.getBoolean(number));
    }

    /** The grade point of a score: (score - 50) / 10 from 60 on, 1 for a passed makeup, else 0. */
    static double point(String score, String makeup) {
        if (score.matches("\\d+(\\.\\d+)?") && Double.parseDouble(score) >= 60)
            return (Double.parseDouble(score) - 50) / 10;
        return makeup != null && makeup.matches("\\d+(\\.\\d+)?") && Double.parseDouble(makeup) >= 60 ? 1 : 0;
    }

    /**
     * One table of nine columns: year, term, number, name, nature, credit, score, makeup, point.
     * After each term, a row "year学年" with the credit-weighted average point (in the credit
     * column) and that of the obligatory courses (in the point column). CET rows give the total,
     * listening, reading and writing in the score, makeup, credit and point columns.
     */
    void scores(Call call) throws Exception {
        String student = student(call);
        if (student == null)
            return;
        StringBuilder table = new StringBuilder("<table id=\"scoreTable\"><tr><th>学年</th><th>学期</th><th>课程号</th>"
                + "<th>课程名</th><th>课程性质</th><th>学分</th><th>成绩</th><th>补考成绩</th><th>绩点</th></tr>");
        Map<String, double[]> terms = new LinkedHashMap<>();
        for (Object o : rows("scores", student)) {
            JSONObject s = (JSONObject) o;
            if (s.containsKey("listening")) {
                table.append(Dean.row(s.getString("year"), s.getString("term"), s.getString("number"), s.getString("name"),
                        s.getString("nature"), s.getString("reading"), s.getString("score"), s.getString("listening"),
                        s.getString("writing")));
                continue;
            }
            double[] sums = terms.computeIfAbsent(s.getString("year") + " " + s.getString("term"), k -> new double[4]);
            if (awaitsEvaluation(student, s.getString("number"))) {
                table.append(Dean.row(s.getString("year"), s.getString("term"), s.getString("number"), s.getString("name"),
                        s.getString("nature"), s.getString("credit"), "未评价", "", ""));
                continue;
            }
            double credit = s.getDoubleValue("credit"), point = point(s.getString("score"), s.getString("makeup"));
            sums[0] += credit * point;
            sums[1] += credit;
            if ("必修".equals(s.getString("nature"))) {
                sums[2] += credit * point;
                sums[3] += credit;
            }
            table.append(Dean.row(s.getString("year"), s.getString("term"), s.getString("number"), s.getString("name"),
                    s.getString("nature"), s.getString("credit"), s.getString("score"), s.getString("makeup"),
                    String.format("%.1f", point)));
        }
        for (Map.Entry<String, double[]> term : terms.entrySet()) {
            double[] sums = term.getValue();
            String[] yearTerm = term.getKey().split(" ");
            table.append(Dean.row(yearTerm[0] + "学年", yearTerm[1], "", "学期汇总", "",
                    String.format("%.2f", sums[1] == 0 ? 0 : sums[0] / sums[1]), "", "",
                    String.format("%.2f", sums[3] == 0 ? 0 : sums[2] / sums[3])));
        }
        call.html(Dean.page(table + "</table>"));
    }

    /** A table per kind of exam (final, mid-term, resit), each with its header row. */
    void exams(Call call) throws Exception {
        String student = student(call);
        if (student == null)
            return;
        StringBuilder page = new StringBuilder();
        for (String id : EXAM_TABLES) {
            page.append("<table id=\"").append(id).append("\"><tr><th>序号</th><th>课程</th><th>周次</th><th>考试</th>"
                    + "<th>日期</th><th>时间</th><th>考场</th><th>座位号</th><th>教学楼</th></tr>");
            for (Object o : rows("exams", student)) {
                JSONObject e = (JSONObject) o;
                if (id.equals(e.getString("table")))
                    page.append(Dean.row(e.getString("number"), e.getString("name"), e.getString("week"),
                            e.getString("event"), e.getString("date"), e.getString("time"), e.getString("place"),
                            e.getString("seat"), e.getString("building")));
            }
            page.append("</table>");
        }
        call.html(Dean.page(page.toString()));
    }

    /** The student's courses to evaluate: the last column links to the form while it is not done. */
    void evaluations(Call call) throws Exception {
        String student = student(call);
        if (student == null)
            return;
        StringBuilder table = new StringBuilder("<table class=\"UIEditable\"><tr><th>序号</th><th>课程号</th>"
                + "<th>课程</th><th>学期</th><th>状态</th><th>操作</th></tr>");
        JSONObject mine = dean.dean().getJSONObject("evaluations").getJSONObject(student);
        int n = 0;
        for (String number : mine == null ? new JSONObject().keySet() : mine.keySet()) {
            String link = mine.getBooleanValue(number) ? "已评价"
                    : "<a class=\"stat info\" href=\"index.cfm?event=evaluateOnline:form&amp;course=" + number + "\">评价</a>";
            table.append("<tr class=\"editRows\"><td>").append(++n).append("</td><td>").append(number).append("</td><td>")
                    .append(Dean.esc(courseName(student, number))).append("</td><td>").append(dean.term())
                    .append("</td><td>").append(mine.getBooleanValue(number) ? "完成" : "未完成").append("</td><td>")
                    .append(link).append("</td></tr>");
        }
        call.html(Dean.page(table + "</table>"));
    }

    /** The name of a course from the student's scores or timetable. */
    String courseName(String student, String number) {
        for (Object o : rows("scores", student))
            if (number.equals(((JSONObject) o).getString("number")))
                return ((JSONObject) o).getString("name");
        JSONObject courses = dean.dean().getJSONObject("courses");
        for (Object id : rows("timetables", student))
            if (number.equals(courses.getJSONObject((String) id).getString("number")))
                return courses.getJSONObject((String) id).getString("name");
        return number;
    }

    /** The evaluation form of one course inside the site's frame (head, blue bar, container). */
    void evaluationForm(Call call) throws Exception {
        String student = student(call);
        if (student == null)
            return;
        String number = call.param("course");
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"index.cfm?event=evaluateOnline:submit\">"
                + "<h3>" + Dean.esc(courseName(student, number)) + "</h3><input type=\"hidden\" name=\"course\" value=\""
                + Dean.esc(number) + "\">");
        for (int grade = 5; grade >= 1; grade--)
            form.append("<label><input type=\"radio\" name=\"grade\" value=\"").append(grade).append("\">")
                    .append(grade).append("分</label>");
        call.html(Dean.page("<div id=\"headArea\">教务处</div><div id=\"blueBar\">在线评教</div><div id=\"globalContainer\">"
                + "<div id=\"contentArea\">" + form + "<input type=\"submit\" value=\"提交\"></form></div></div>"));
    }

    /** Submitting a grade marks the course evaluated and goes back to the list. */
    void evaluate(Call call) throws Exception {
        String student = student(call);
        if (student == null)
            return;
        JSONObject mine = dean.dean().getJSONObject("evaluations").getJSONObject(student);
        String number = call.param("course");
        if (mine == null || !mine.containsKey(number) || call.param("grade") == null) {
            call.html(Dean.page("<div class=\"errorMessage\">请选择评价等级</div>"));
            return;
        }
        mine.put(number, true);
        server.save();
        call.redirect(Dean.INDEX + "?event=evaluateOnline:DEFAULT_EVENT");
    }
}
