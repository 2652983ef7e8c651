/*
 * Fetches the exam timetable and replaces all stored ExamDB rows with the final, mid-term and
 * resit tables found on the page. It then compares final-exam rows before and after the refresh to
 * post a notification about a newly added exam. onDocument reads the old final-exam list and
 * clears the exam table. parseExamTables then stores each table by setting the currentTable field
 * and calling parseExamTable. Finally notifyNewExams queries the new list. currentTable must be
 * set before parseExamTable runs, because parseExamTable reads the field instead of taking a
 * parameter.
 */
package org.norveria.dean.web;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.database.dean.ExamDB;
import org.norveria.dean.ExamActivity;
import org.norveria.dean.util.DeanUtils;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

/**
 * 获取教务系统的考试表
 */
public class ExamWebPage extends JsoupHttpRequestResponse {


    // 获取考试表
    private static final String examUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm";

    /**
     * Holds the table being parsed; parseExamTables assigns it before each parseExamTable call.
     */
    private Element currentTable;
    /**
     * Set in parseExamTables and used by parseExamTable to store rows; it is separate from the
     * local DAO in onDocument.
     */
    private Dao<ExamDB, String> examDao = null;

    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        request.setUrl(examUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        request.getParams().put("event", "studentPortal:examTable");
        getHttpClient().addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6,zh-TW;q=0.4");
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {

        // Final exams are read before the table is cleared; querying after clearExamTable would
        // make every exam look new.
        List<ExamDB> oldList = null;
        List<ExamDB> newList = null;
        Dao<ExamDB, Integer> examDao = null;
        try {
            examDao = DBManager.getInstance().getDeanHelper().getDao(ExamDB.class);
            oldList = examDao.queryBuilder().where().eq("exam_type", "期末考试").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Clearing first means exams no longer on the page disappear, and all three tables are
        // written fresh.
        DeanUtils.clearExamTable();
        parseExamTables(document);

        notifyNewExams(document, examDao, newList, oldList);
    }


    /**
     * Re-queries final exams after the parse and compares them with oldList. When one new course
     * name appears, it posts a notification with that exam's date.
     */
    private void notifyNewExams(Document document, Dao<ExamDB, Integer> examDao, List<ExamDB> newList, List<ExamDB> oldList) {
        try {
            newList = examDao.queryBuilder().where().eq("exam_type", "期末考试").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String courseName = "";
        String examDate = "";
        //判断是否有新增课程
        if (document != null && !document.equals("")) {
            // Nothing is posted when the count is unchanged or the new list is empty.
            if (newList.size() != oldList.size() && newList.size() != 0) {

                if (newList.size() - oldList.size() > 1) {
                    String title = "点击查看" + (newList.size() - oldList.size()) + "个新考试！";
                } else {
                    // Finds the last new entry whose course name is absent from oldList: old {A,
                    // B} and new {A, B, C} pick C.
                    for (int i = 0; i < newList.size(); i++) {
                        boolean isExist = false;
                        for (int j = 0; j < oldList.size(); j++) {
                            if (newList.get(i).course_name.equals(oldList.get(j).course_name)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            courseName = newList.get(i).course_name;
                            examDate = newList.get(i).exam_date;
                        }
                    }
                    if (courseName.isEmpty() && examDate.isEmpty()) {
                        return;
                    }
                    // Days to the exam date are read in yyyy/MM/dd form, and a past date ends
                    // here. The message shows whole days, so 3.7 prints as 3.
                    double days = DeanUtils.daysBetween("yyyy/MM/dd", examDate);
                    if (days < 0) {
                        return;
                    }
                    //发送考试预览到通知栏
                    DeanUtils.showExamNotification("考试提醒", examDate + "的" + courseName + "考试,还有" + (int) days + "天",
                            2, ExamActivity.class);
                }

            }
        }
    }


    /**
     * 解析考试列表
     */
    private void parseExamTables(Document document) {
        try {
            examDao = DBManager.getInstance().getDeanHelper().getDao(ExamDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Each table is looked up by id and parsed only when it is present with at least one row,
        // tagged with its exam type. A missing table stores nothing for that type.
        currentTable = document.getElementById("finalExamTable");
        if (currentTable != null) {
            if (currentTable.getElementsByTag("tr").size() > 0) {
                parseExamTable("期末考试");
            }
        }// 找考试表,下同
        currentTable = document.getElementById("midExamTable");
        if (currentTable != null) {
            if (currentTable.getElementsByTag("tr").size() > 0) {
                parseExamTable("期中考试");
            }

        }
        currentTable = document.getElementById("resitExamTable");
        if (currentTable != null) {
            if (currentTable.getElementsByTag("tr").size() > 0) {
                parseExamTable("补考");
            }
        }
    }

    /**
     * 解析单个考试表
     *
     * @param exam_type 考试类型
     */
    private void parseExamTable(String exam_type) {

        int row = 0;
        for (Element tr : currentTable.getElementsByTag("tr")) {
            // The first row is the header and is skipped.
            if (row == 0) {
                row++;
                continue;
            }

            ExamDB examDB = new ExamDB();

            int column = 0;
            // Cells map by position to number, name, week, event, date, time, place, seat and
            // place detail; cells past the ninth are ignored.
            for (Element td : tr.select("td")) {
                switch (column) {
                    case 0:
                        examDB.exam_number = td.text();
                        break;
                    case 1:
                        examDB.course_name = td.text();
                        break;
                    case 2:
                        examDB.week = td.text();
                        break;
                    case 3:
                        examDB.exam_event = td.text();
                    case 4:
                        examDB.exam_date = td.text();
                        break;
                    case 5:
                        examDB.exam_time = td.text();
                        break;
                    case 6:
                        examDB.exam_place = td.text();
                        break;
                    case 7:
                        examDB.seat_number = td.text();
                        break;
                    case 8:
                        examDB.exam_place_detail = td.text();
                        break;
                }
                column++;
            }
            // The type is set after the cells, so each row gets the label passed in from
            // parseExamTables. A failed write is printed, and the next row is still parsed.
            examDB.exam_type = exam_type;
            try {
                examDao.createOrUpdate(examDB);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            row++;
        }
    }
}
