/*
 * Opens the session: it fetches the site's home page with GET, then copies the JSESSIONID cookie
 * into the client's value store, where the login and loss requests read it.
 */
package org.norveria.ecard.web;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

/**
 * 初始Session
 */
public class EcardWelcomeWebPage extends JsoupHttpRequestResponse {
    static final String sessionIdKey = "JSESSIONID";
    static final String homeUrl = "http://ecard.swust.edu.cn/";

    @Override
    public final void execute(AsyncWaeHttpRequest waeHttpRequest) {
        waeHttpRequest.setUrl(homeUrl);
        waeHttpRequest.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        // Gzip is requested on the shared client, so later requests from it also ask for gzip.
        getClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public final void onDocument(int statusCode,
                                 Header[] headers, Document document) {
        List<Cookie> cookies = getClient().getCookieStore()
                .getCookies();
        // Cookie names are compared without case, and a later match overwrites an earlier one.
        for (Cookie cookie : cookies) {
            if (cookie.getName().equalsIgnoreCase(sessionIdKey)) {
                getClient().putValue(sessionIdKey, cookie.getValue());
            }
        }

    }
}
