/*
 * Fetches the lab booking result page and reads the paging call from its scripts. It then removes
 * all stored lab courses (type 1) and saves the lab rows shown on this page into the course table.
 * parsePageInfo also stores the page count, year-term and course-code values as client attributes,
 * and writes a status text to the proxy client's login_state. saveLabCourses parses each row's
 * time text through chineseNumeralToInt and toSectionNumber. It merges rows that share the same
 * detail key by appending their weeks.
 */
package org.norveria.dean.web;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.dean.CourseDB;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 获取实验课
 */
public class LabCourseWebPage1 extends JsoupHttpRequestResponse {
    /**
     * These are the names of the hidden inputs read from the page, reused as client attribute keys
     * for the values parsePageInfo stores.
     */
    public static final String yearTermKey="currYearterm";
    public static final String courseCodeKey="currTeachCourseCode";
    private static final String bookResultUrl = "http://202.115.175.175/StuExpbook/book/bookResult.jsp";


    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        request.setUrl(bookResultUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }


    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        parsePageInfo(document);
    }


    /**
     * 解析页码信息
     */
    private void parsePageInfo(Document document) {
        String pageInfo = null;
        Elements scripts = document.select("script");
        for (Element script : scripts) {
            if (script.toString().contains("createPageBar")) {
                // Takes the text between the first '(' and the first ')' of the createPageBar
                // script. Its first two comma fields are the record count and the page size.
                pageInfo = script.toString().substring(script.toString().indexOf("(") + 1, script.toString().indexOf(")"));
                break;
            }
        }

        // Without that script, the proxy client's login_state gets the failure text and the stored
        // lab courses are kept.
        if (pageInfo == null) {
            HttpManager.getInstance().getProxyClient().setAttribute("login_state", "服务器返回异常");
            return;
        }
        // 删除课表里所有实验课程，重新获取实验课
        try {
            // Lab courses are deleted before the count is read, so a page with zero records leaves
            // none stored.
            deleteLabCourses();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        HttpManager.getInstance().getProxyClient().setAttribute("login_state", "请求成功");
        String[] pageStr = pageInfo.split(",");
        int totalCount = Integer.parseInt(pageStr[0]);
        int pageSize = Integer.parseInt(pageStr[1]);
        // For example, 25 records with page size 10 give (25 + 10 - 1) / 10 = 3 pages.
        int pageNum = (totalCount + pageSize - 1) / pageSize;
        Element currYearterm = document.select("input").select("[name=currYearterm]").first();
        Element currTeachCourseCode = document.select("input").select("[name=currTeachCourseCode]").first();
        String yearTerm=currYearterm.attr("value");
        String courseCode=currTeachCourseCode.attr("value");

        getHttpClient().setAttribute("page_sum", pageNum);
        getHttpClient().setAttribute(yearTermKey, yearTerm);
        getHttpClient().setAttribute(courseCodeKey, courseCode);

        if (totalCount != 0) {
            saveLabCourses(document);

        }

    }


    private void saveLabCourses(Document document) {
        Dao<CourseDB, String> courseDao = null;
        try {
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        int count = 0;
        String termHeading = "";
        String term="";
        // The term is built from the second child of nav-secondary: the text before 学年, a dash,
        // then the text between 第 and 学期. So "X学年第2学期" gives "X-2".
        termHeading=document.getElementById("nav-secondary").child(1).child(0).text();
        term=termHeading.substring(0,termHeading.indexOf("学年"))
                +"-"+termHeading.substring(termHeading.indexOf("第") + 1, termHeading.indexOf("学期"));

        //获取教务表格
        Element element = null;
        // The lab rows are taken from the third tbody of the page.
        for (Element e : document.select("tbody")) {
            count++;
            if (count == 3) {
                element = e;
                break;
            }
        }

        count=0;

        // The first row is the header and is skipped.
        for (Element tr : element.select("tr")) {
            count++;
            if (count == 1) {
                continue;
            }
            int cellCount = 0;
            CourseDB courseDB = new CourseDB();
            for (Element td : tr.select("td")) {
                // Cells are counted from 1: the first is the name with a [实验] prefix, the third
                // the time text, the fourth the place and the fifth the teacher. Other cells are
                // ignored.
                switch (++cellCount) {
                    case 1:
                        //课程名称
                        courseDB.course_name = "[实验]" + td.text();
                        break;
                    case 3:
                        //上课时间
                        String courseTime = td.text();
                        //提取周次
                        courseDB.weeks = courseTime.substring(0, courseTime.indexOf("周"));
                        // smartWeeks takes the weeks text unchanged rather than an expanded range,
                        // and both fields grow when rows are merged below.
                        courseDB.smartWeeks=courseDB.weeks;
                        //提取周几
                        int zhouPlace = courseTime.indexOf("期");
                        // weeks is the text before the first 周, and the weekday is the character
                        // right after the first 期. For "5周星期三3-4节", weeks is "5" and weekday is 3.
                        courseDB.weekday = "" + chineseNumeralToInt(courseTime.substring(zhouPlace + 1, zhouPlace + 2).charAt(0));
                        //提取节数
                        int jiePlace = courseTime.indexOf("-");
                        //开始的节数
                        courseDB.start_section = toSectionNumber(courseTime.substring(zhouPlace + 2, jiePlace));
                        //结束的节数
                        courseDB.end_section = toSectionNumber(courseTime.substring(jiePlace + 1, courseTime.indexOf("节")));
                        // The start section is read between the weekday character and the first
                        // '-', and the end between that '-' and 节, each through toSectionNumber.
                        // "3-4节" gives "3-4", while "6-7节" gives "5-6".
                        courseDB.sections = courseDB.start_section + "-" + courseDB.end_section;
                        break;
                    case 4:
                        //地点
                        courseDB.place = td.text();
                        break;
                    case 5:
                        //老师
                        courseDB.teacher = td.text();
                        break;
                }
            }
            // Lab rows have no week span or course number, so those fields are blank.
            courseDB.start_week = "";
            courseDB.end_week = "";
            courseDB.course_number = "";
            // detail, the DAO id, leaves out the weeks, so rows for the same slot, name and
            // teacher share one key.
            courseDB.detail = "周" + courseDB.weekday + "-" + courseDB.start_section + "-"
                    + courseDB.end_section + "节-" + courseDB.course_name + "-" + courseDB.teacher;
            courseDB.type = 1;
            courseDB.isSubmit = 0;
            courseDB.term = term;
            try {
                // A row whose detail already exists is merged by appending its weeks: stored "5"
                // plus new "7" becomes "5,7".
                if (courseDao.idExists(courseDB.detail)) {
                    CourseDB existing = courseDao.queryForId(courseDB.detail);
                    existing.weeks += "," + courseDB.weeks;
                    existing.smartWeeks+=","+courseDB.smartWeeks;
                    courseDao.createOrUpdate(existing);
                } else {
                    courseDao.createOrUpdate(courseDB);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将实验课表格中的节数转换为课表节数，大于5的节数减一
     */
    private String toSectionNumber(String time) {
        // Null or unparsable text gives "0", and a parse error is logged. Numbers above 5 drop by
        // one, so 6 becomes "5" while 5 stays "5".
        int number = 0;
        if (time != null) {
            try {
                number = Integer.parseInt(time);
            } catch (Exception e) {
                Log.e("LabCourseWebPage1", e.getMessage());
            }
            if (number > 5) {
                number -= 1;
            }
        }
        return "" + number;
    }

    /**
     * Maps a Chinese weekday character to 1 through 7, with 日 as 7; any other character gives 0.
     */
    private int chineseNumeralToInt(char num) {
        switch (num) {
            case '一':
                return 1;
            case '二':
                return 2;
            case '三':
                return 3;
            case '四':
                return 4;
            case '五':
                return 5;
            case '六':
                return 6;
            case '日':
                return 7;
            default:
                return 0;
        }
    }



    /**
     * 删除所有实验课程
     */
    private void deleteLabCourses() throws SQLException {
        Dao<CourseDB, String> courseDao = null;
        try {
            courseDao = DBManager.getInstance().getDeanHelper().getDao(CourseDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Walks every stored course through the DAO's iterator and deletes those of type 1,
        // leaving timetable rows of type 0.
        for (CourseDB course : courseDao) {
            if (course.type == 1) {
                courseDao.delete(course);
            }
        }
    }


}
