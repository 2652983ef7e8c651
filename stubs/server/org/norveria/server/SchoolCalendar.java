/*
 * Part of the replacement server (stand-in for the dean site's school calendar,
 * www.dean.swust.edu.cn/xml/teaching/calendar.xml). Data section "calendar": the terms, each with
 * its name, description, first Monday, teaching weeks and the break weeks after them. The answer
 * is one <term> per term: <name>, <desc> and a <table> with a row per week and month (a week that
 * crosses months gets a row in each, the other month's days blank), the teaching week in
 * td.schoolWeek, and a td.weekDay header row that carries the year wherever the year changes.
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

public class SchoolCalendar implements ReplacementServer.Part {

    public static final String HOST = "www.dean.swust.edu.cn";
    static final String[] WEEK_DAYS = {"周次", "一", "二", "三", "四", "五", "六", "日"};

    @Override
    public void register(ReplacementServer server) {
        server.site(HOST, call -> {
            if (!call.path.equals("/xml/teaching/calendar.xml")) {
                call.send(404, "text/plain", new byte[0]);
                return;
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calendar>\n");
            for (Object value : server.data().getJSONArray("calendar"))
                term(xml, (JSONObject) value);
            call.send(200, "text/xml; charset=UTF-8", xml.append("</calendar>\n").toString().getBytes("UTF-8"));
        });
    }

    static void term(StringBuilder xml, JSONObject term) {
        xml.append("<term>\n<name>").append(term.getString("name")).append("</name>\n<desc>")
                .append(term.getString("desc")).append("</desc>\n<table>\n");
        LocalDate monday = LocalDate.parse(term.getString("start"));
        int teaching = term.getIntValue("weeks");
        int year = 0;
        for (int week = 1; week <= teaching + term.getIntValue("breakWeeks"); week++, monday = monday.plusWeeks(1))
            for (LocalDate first = monday; first.isBefore(monday.plusDays(7)); first = first.plusMonths(1).withDayOfMonth(1)) {
                if (first.getYear() != year) {
                    year = first.getYear();
                    xml.append("<tr><td>").append(year).append("年</td>");
                    for (String day : WEEK_DAYS)
                        xml.append("<td class=\"weekDay\">").append(day).append("</td>");
                    xml.append("</tr>\n");
                }
                xml.append("<tr><td>").append(first.getMonthValue()).append("月</td>")
                        .append(week <= teaching ? "<td class=\"schoolWeek\">" + week + "</td>" : "<td></td>");
                for (int i = 0; i < 7; i++) {
                    LocalDate day = monday.plusDays(i);
                    xml.append("<td>").append(day.getMonth() == first.getMonth() ? String.valueOf(day.getDayOfMonth()) : "").append("</td>");
                }
                xml.append("</tr>\n");
            }
        xml.append("</table>\n</term>\n");
    }
}
