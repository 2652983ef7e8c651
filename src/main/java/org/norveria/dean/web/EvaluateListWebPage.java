/*
 * Fetches the online teaching-evaluation list and stores it under the client attribute
 * "evaluate_list". The list holds one map per course that still offers an evaluation link, with
 * the course name and that link's href.
 */
package org.norveria.dean.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

/**
 * 获取教学评估列表
 */
public class EvaluateListWebPage extends JsoupHttpRequestResponse {
    // 获取教学评估列表
    private static final String evaluateListUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm?event=evaluateOnline:DEFAULT_EVENT";


    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        request.setUrl(evaluateListUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }


    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {

        List<Map<String, String>> evaluate_list = new ArrayList<Map<String, String>>();
        Element evaluate_info = document.getElementsByClass("UIEditable").first();
        // A page without the UIEditable block still stores an empty list, so the attribute is set
        // on this path too.
        if (evaluate_info == null) {
            getHttpClient().setAttribute( "evaluate_list", evaluate_list);
            return;
        }
        for (Element tr : evaluate_info.getElementsByClass("editRows")) {
            Map<String, String> evaluate_item = new HashMap<String, String>();
            int column = 0;
            boolean have_uri = false;
            // Cells are counted from 0: the third cell gives the course name. The sixth cell is
            // kept only when its HTML contains "stat info", and it supplies the href of its links.
            for (Element td : tr.getElementsByTag("td")) {
                switch (column) {
                    case 2:
                        evaluate_item.put("course", td.text());

                        break;
                    case 5:
                        if (td.toString().contains("stat info")) {
                            evaluate_item.put("url", td.select("a[href]").attr("href"));
                            have_uri = true;
                        }
                        break;
                    default:
                        break;
                }
                column++;
            }
            // Rows without that marker are dropped, so the list holds only courses that have a
            // link to open.
            if (have_uri) {
                evaluate_list.add(evaluate_item);
            }
        }
        getHttpClient().setAttribute("evaluate_list", evaluate_list);

    }

}
