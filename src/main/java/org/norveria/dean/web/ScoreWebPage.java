/*
 * Fetches the student score table page and rebuilds the stored scores from it. buildRequest sends
 * a GET that selects the score-table event. onDocument finds the table, empties the stored scores,
 * and then writes one ScoreDB per data row through the ORMLite DAO. If the document or table is
 * missing, the stored scores are left untouched, because the clear step runs only after the table
 * is found.
 */
package org.norveria.dean.web;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.dean.ScoreDB;
import org.norveria.dean.util.DeanUtils;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

/**
 * 获取成绩: 成绩表 (id 为 scoreTable) 每行依次为学年、学期、课程号、课程名、课程性质、学分、成绩、
 * 补考成绩、绩点, 替换全部保存的成绩 (学期汇总行与 CET 行也按此列序)
 */
public class ScoreWebPage extends JsoupHttpRequestResponse {

    private static final String scoreUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm";

    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        request.setUrl(scoreUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        request.getParams().put("event", "studentPortal:scoreTable");
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        // A null document and an absent table both lead to the early return below, so earlier
        // scores survive an unexpected page.
        Element table = document == null ? null : document.getElementById("scoreTable");
        if (table == null)
            return;
        // Clearing before the loop makes the parsed rows replace the earlier scores instead of
        // merging with them.
        DeanUtils.clearScoreTable();
        try {
            Dao<ScoreDB, Integer> dao = DBManager.getInstance().getDeanHelper().getDao(ScoreDB.class);
            for (Element tr : table.select("tr")) {
                Elements td = tr.select("td");
                // Rows with fewer than nine td cells are skipped, for example a header row whose
                // cells are th. Cells beyond the ninth are ignored.
                if (td.size() < 9)
                    continue;
                ScoreDB score = new ScoreDB();
                score.school_year = td.get(0).text();
                score.term = td.get(1).text();
                score.course_number = td.get(2).text();
                score.course_name = td.get(3).text();
                score.course_nature = td.get(4).text();
                score.credit = td.get(5).text();
                score.score = td.get(6).text();
                score.makeup_score = td.get(7).text();
                score.point = td.get(8).text();
                // Every freshly parsed score starts as not submitted.
                score.isSubmit = 0;
                // createOrUpdate inserts or updates by the entity id. An SQLException ends the
                // loop, and the rows written before it stay.
                dao.createOrUpdate(score);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
