/*
 * Sends a renewal GET for one borrowed item and turns the reply into a message. The barcode, check
 * value and captcha are read from the client's data map, so they must be stored there before the
 * request is prepared; the current time in milliseconds is added as "time". onDocument tests the
 * first font element's text against three refusal texts in turn. It stores the matching message in
 * LibraryUtils.resultMessage and copies it to "ERRORSTATE".
 */
package org.norveria.library.web;

import java.util.Date;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.library.util.LibraryUtils;

public class RenewWebPage extends JsoupHttpRequestResponse {

    public static final String RENEW_URL = "http://203.0.113.45:8080/reader/ajax_renew.php";

    @Override
    public void onPrepareRequest(AsyncWaeHttpRequest request) {
        String barcode = (String) getHttpClient().getData("barcode");
        String check = (String) getHttpClient().getData("check");
        String captcha = (String) getHttpClient().getData("captcha");
        Date now = new Date();
        request.setUrl(RENEW_URL);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        request.getParams().put("bar_code", barcode);
        request.getParams().put("check", check);
        request.getParams().put("captcha", captcha);
        request.getParams().put("time", now.getTime() + "");
        getHttpClient().addHeader("Referer", "http://203.0.113.45:8080/reader/book_lst.php");
        getHttpClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        // The same first font element is selected again for each test; jsoup's first() returns
        // null when the reply contains no font element.
        if (document.select("font").first().text().contains("超期！不得续借！")) {
            LibraryUtils.resultMessage = "对不起,图书超期,无法续借";
        } else {
            if (document.select("font").first().text().contains("不到续借时间，不得续借！")) {
                LibraryUtils.resultMessage = "对不起,未到续借时间,无法续借";
            } else {
                if (document.select("font").first().text().contains("超过最大续借次数，不得续借！")) {
                    LibraryUtils.resultMessage = "对不起,超过最大续借次数,无法续借";
                } else if (document.select("font").first().text().contains("")) {
                    LibraryUtils.resultMessage = "";
                } else {

                    LibraryUtils.resultMessage = "";
                }
            }
        }
        // Writes straight into the client's data map, so "ERRORSTATE" always holds the message
        // from the most recent reply.
        getHttpClient().getDataMap().put("ERRORSTATE", LibraryUtils.resultMessage);

    }

}
