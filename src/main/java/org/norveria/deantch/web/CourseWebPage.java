/*
 * Downloads the teacher's timetable page and rebuilds the stored course table from it.
 * buildRequest sets up a GET on the shared client. onDocument then walks the first table of the
 * returned page and builds one CourseDB per course block. Only after the whole table has been read
 * does it clear CourseDB and write the new rows. If parsing throws before that point, the
 * previously stored courses stay as they were.
 */
package org.norveria.deantch.web;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.deantch.CourseDB;
import org.norveria.database.deantch.DeanTchDBHelper;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

/**
 * 获取教师课表, 替换保存的全部课程. 课表为页面的第一个表格: 首行为表头, 其后每行首格为
 * 第一讲至第六讲, 第 2 至 8 格为星期一至星期日; 格中每个 div 为一门课, 其 span 依次为课程名、
 * [课程号]、教师、周次 "起-止(节数)"、地点
 */
public class CourseWebPage extends JsoupHttpRequestResponse {

    private static final String courseTableUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm";
    private static final List<String> LECTURES = Arrays.asList("第一讲", "第二讲", "第三讲", "第四讲", "第五讲", "第六讲");
    /**
     * Parallel to LECTURES: the lecture at index i starts at section START_SECTIONS[i]. For
     * example, 第三讲 is index 2, so it starts at section 6.
     */
    private static final int[] START_SECTIONS = {1, 3, 6, 8, 10, 12};

    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        request.setUrl(courseTableUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        request.getParams().put("event", "teacherPortal:courseTable");
        // The header goes onto the client, not onto this request, so later requests on the same
        // client also carry it until reset() removes the headers.
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        // If there is no document or no table, the method returns before anything is cleared, so
        // the stored timetable is kept.
        Element table = document == null ? null : document.select("table").first();
        if (table == null)
            return;
        try {
            DeanTchDBHelper helper = DBManager.getInstance().getDeanTchHelper();
            List<CourseDB> courses = new ArrayList<CourseDB>();
            for (Element tr : table.select("tr")) {
                Elements td = tr.select("td");
                // The header row, and any row whose first cell is not a lecture label, get -1,
                // which stops the weekday loop at once.
                int lecture = td.isEmpty() ? -1 : LECTURES.indexOf(td.get(0).text());
                // The cell index doubles as the weekday: cell 1 is Monday and cell 7 is Sunday. A
                // row with fewer cells is handled only as far as its cells go.
                for (int weekday = 1; lecture >= 0 && weekday < td.size() && weekday <= 7; weekday++)
                    for (Element div : td.get(weekday).select("div")) {
                        Elements span = div.select("span");
                        // The weeks text has the form "start-end(count)". For example, "1-16(2)"
                        // gives start "1", end "16" and count 2.
                        String weeks = span.get(3).text();
                        String start = weeks.substring(0, weeks.indexOf("-"));
                        String end = weeks.substring(weeks.indexOf("-") + 1, weeks.indexOf("("));
                        int count = Integer.parseInt(weeks.substring(weeks.indexOf("(") + 1, weeks.indexOf(")")));
                        // The last section is section + count - 1. For example, 第三讲 with "(2)"
                        // covers sections 6 to 7.
                        int section = START_SECTIONS[lecture];
                        String name = span.get(0).text();
                        // The first argument joins weekday, start section, week range, course name
                        // and teacher. The brackets are stripped from the course number span.
                        courses.add(new CourseDB("周" + weekday + "-" + section + "节-" + start + "-" + end + "周-"
                                + name + "-" + span.get(2).text(),
                                name, span.get(1).text().replace("[", "").replace("]", ""), "" + weekday,
                                "" + section, "" + (section + count - 1), start, end, span.get(2).text(), span.get(4).text()));
                    }
            }
            // Clearing happens only here, after the page has been fully parsed. Every parsed
            // course is then written through the DAO.
            TableUtils.clearTable(helper.getConnectionSource(), CourseDB.class);
            Dao<CourseDB, String> dao = helper.getDao(CourseDB.class);
            for (CourseDB course : courses)
                dao.createOrUpdate(course);
        } catch (SQLException e) {
            // A database failure is only printed, and the table may be left cleared or partly
            // written.
            e.printStackTrace();
        }
    }
}
