/*
 * Loads one evaluation form from the path stored under evaluate_uri, relative to the system's base
 * address. It keeps only the form's content area and stores the resulting HTML under
 * evaluate_html.
 */
package org.norveria.dean.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

/**
 * 获取教学评估页面
 */
public class EvaluateWebPage extends JsoupHttpRequestResponse {

    private static final String baseUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/";

    public static final String evaluateUriKey="evaluate_uri";
    public static final String evaluateHtmlKey="evaluate_html";



    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        // evaluate_uri must be set on the client before this request is built, for example from a
        // url entry gathered by the evaluation list.
        request.setUrl(baseUrl + getHttpClient().getAttribute(evaluateUriKey));
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
       // The content HTML is copied into a string before the surrounding blocks are removed, then
       // appended to the body. This leaves the form without the site header and bars.
       document.getElementById("headArea").remove();
        //提取教学评估页面内容
        String contentStr = document.getElementById("contentArea").html();
        document.getElementById("globalContainer").remove();
        document.getElementById("blueBar").remove();
        document.body().append(contentStr);

        getHttpClient().setAttribute(evaluateHtmlKey, document.html());
    }


}
