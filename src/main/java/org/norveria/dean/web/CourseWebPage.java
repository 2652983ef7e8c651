/*
 * Downloads the student timetable page, turns each lesson block in its grid into a CourseDB row,
 * replaces the stored course table with those rows and then broadcasts a widget update.
 * buildRequest prepares a GET carrying the courseTable event. onDocument hands the parsed page to
 * saveCourses, which walks the grid row by row and keeps the current starting section across
 * cells. saveCourses calls buildWeekRange to expand a week span into a comma list.
 */
package org.norveria.dean.web;

import android.content.Intent;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.database.dean.CourseDB;
import org.norveria.dean.util.DeanUtils;
import org.norveria.frame.AideApplication;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

public class CourseWebPage extends JsoupHttpRequestResponse {
    // 获取课程表
    private static final String courseTableUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm";

    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        request.setUrl(courseTableUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        // 传参
        request.getParams().put("event", "studentPortal:courseTable");
        // Headers are set on the client from getHttpClient(), not on the request object; gzip asks
        // the server for a compressed page.
        getHttpClient().addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6,zh-TW;q=0.4");
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {

        // saveCourses clears the table only once the whole page has parsed, so it holds only this
        // fetch's courses. The broadcast goes last so the widget reads the new rows.
        saveCourses(document);
        Intent intent = new Intent();
        intent.setAction("org.norveria.newdean.widget.update");
        AideApplication.getInstance().sendBroadcast(intent);
    }



    private void saveCourses(Document document){
        Dao<CourseDB, String> courseDao = null;
        try {
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The term is the first noticeBlock's text up to its first space, so a notice "X Y" gives
        // term "X". This runs before any row is read, so a missing block or a text with no space
        // throws before the table is cleared.
        String term = document.getElementsByClass("noticeBlock").first().text().substring(0,document.getElementsByClass("noticeBlock").first().text().indexOf(" "));
        Element content = document.getElementsByTag("table").first();
        // Rows are collected first and the table is cleared only after the whole page parsed, so a
        // page that fails to parse keeps the stored courses.
        List<CourseDB> courses = new ArrayList<CourseDB>();
        // courseSection holds the first section of the current lesson band. A label cell sets it
        // and the later day cells in that row use it; an unknown label leaves the previous value
        // in place.
        int courseSection=0;
        int row = 0;
        // Rows are counted from 1 and row 1 is the header, so the parity test below sees the
        // second table row as even.
        for (Element tr : content.getElementsByTag("tr")) {
            row++;
            //第一行不解析
            if (row == 1) {
                continue;
            }
            int column = 0;
            //正常解析
            for (Element td : tr.getElementsByTag("td")) {
                column++;
                // Even rows carry an extra leading cell, so their label sits in column 2 and their
                // day cells start at column 3. Odd rows have the label in column 1 and day cells
                // from column 2.
                if (row % 2 == 0) {
                    if (column == 1) {
                        continue;
                    } else if (column == 2) {
                        String label = td.text();
                        if (label.equals("第一讲")) {
                            courseSection = 1;
                        } else if (label.equals("第二讲")) {
                            courseSection = 3;
                        } else if (label.equals("第三讲")) {
                            courseSection = 6;
                        } else if (label.equals("第四讲")) {
                            courseSection = 8;
                        } else if (label.equals("第五讲")) {
                            courseSection = 10;
                        } else if (label.equals("第六讲")) {
                            courseSection = 12;
                        }
                    }
                } else {
                    if (column == 1) {
                        String label = td.text();
                        if (label.equals("第一讲")) {
                            courseSection = 1;
                        } else if (label.equals("第二讲")) {
                            courseSection = 3;
                        } else if (label.equals("第三讲")) {
                            courseSection = 6;
                        } else if (label.equals("第四讲")) {
                            courseSection = 8;
                        } else if (label.equals("第五讲")) {
                            courseSection = 10;
                        } else if (label.equals("第六讲")) {
                            courseSection = 12;
                        }
                    }
                }
                // Only cells after the label column are day cells, and empty ones hold no course.
                if ((row % 2 == 0 && column > 2) || (row % 2 == 1 && column > 1)) {
                    if (td.text().length() > 0) {
                        int weekday;
                        if (row % 2 == 0) {
                            // Day cells map to weekdays counted from 1: column 3 of an even row
                            // and column 2 of an odd row both give weekday 1.
                            weekday = column - 2;
                        } else {
                            weekday = column - 1;
                        }

                        int divCount=0;
                        for (Element div : td.getElementsByTag("div")) {
                            divCount++;
                            // Only odd-numbered divs inside a cell are read, each giving one
                            // CourseDB; even-numbered divs are passed over.
                            if (divCount % 2 == 1) {
                                CourseDB courseDB = new CourseDB();
                                courseDB.weekday = "" + weekday;
                                int spanCount = 0;
                                String weeks = null;
                                // Spans are read by position as name, number with its brackets
                                // stripped, teacher, week text and place; any further spans are
                                // ignored.
                                for (Element span : div.getElementsByTag("span")) {
                                    switch (spanCount) {
                                        case 0:
                                            courseDB.course_name = span.text();
                                            break;
                                        case 1:
                                            courseDB.course_number = span.text().replace("[", "").replace("]", "");
                                            break;
                                        case 2:
                                            courseDB.teacher = span.text();
                                            break;
                                        case 3:
                                            weeks= span.text();
                                            break;
                                        case 4:
                                            courseDB.place = span.text();
                                            break;
                                    }
                                    spanCount++;
                                }

                                // The week text is read as start-end(count): for "3-10(2)",
                                // start_week is "3", end_week is "10" and count is 2.
                                int start=weeks.indexOf("-");
                                int bracket=weeks.indexOf("(");
                                int end=weeks.indexOf(")");

                                courseDB.start_week = weeks.substring(0, start);
                                courseDB.end_week = weeks.substring(start + 1, bracket);
                                // A span such as "5-5(2)" is a single week, so weeks and
                                // smartWeeks are both "5". Otherwise weeks stays "3-10" while
                                // smartWeeks lists each week from 3 to 10.
                                if (courseDB.start_week.equals(courseDB.end_week)) {
                                    courseDB.weeks = courseDB.start_week;
                                    courseDB.smartWeeks = courseDB.start_week;
                                } else {
                                    courseDB.weeks = courseDB.start_week + "-" + courseDB.end_week;
                                    courseDB.smartWeeks = buildWeekRange(courseDB.start_week, courseDB.end_week);
                                }

                                int count = Integer.parseInt(weeks.substring(bracket + 1, end));
                                courseDB.start_section = "" + courseSection;
                                // The lesson covers count sections starting at courseSection: a
                                // start of 3 with count 2 gives end_section 4 and sections "3-4".
                                courseDB.end_section = "" + (count + courseSection - 1);
                                courseDB.sections = courseDB.start_section + "-" + courseDB.end_section;

                                // detail joins weekday, sections, weeks, name and teacher, as in
                                // "周1-3-4节-3-10周-name-teacher". The lab parser looks rows up by
                                // detail as the DAO id, so two blocks with equal detail end up as
                                // one row.
                                courseDB.detail = "周" + courseDB.weekday + "-" + courseDB.start_section + "-"
                                       + courseDB.end_section +"节-" + courseDB.start_week + "-" +
                                       courseDB.end_week + "周-" + courseDB.course_name + "-" + courseDB.teacher;
                                // type 0 marks timetable rows; the lab parser writes type 1 and
                                // deletes only type 1 rows, so its refresh leaves these rows
                                // alone.
                                courseDB.type = 0;
                                courseDB.isSubmit = 0;
                                courseDB.term=term;


                                courses.add(courseDB);
                            }
                        }
                    }
                }
            }
        }
        // The stored table is emptied and refilled from the collected list; a failed insert is
        // printed and the remaining rows are still written.
        DeanUtils.clearCourseTable();
        for (CourseDB courseDB : courses) {
            try {
                courseDao.createOrUpdate(courseDB);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Expands a week span into a comma list by counting up from startWeek to endWeek, so "3" and
     * "6" give "3,4,5,6". A start that is not below the end yields just the start week. Both
     * arguments must be integer text, or parseInt throws.
     */
    private String buildWeekRange(String startWeek, String endWeek) {
        String weeks = "";
        int week = Integer.parseInt(startWeek);
        int lastWeek = Integer.parseInt(endWeek);
        while (week < lastWeek) {
            weeks += week + ",";
            week++;
        }
        weeks = weeks + week;
        return weeks;
    }

}
