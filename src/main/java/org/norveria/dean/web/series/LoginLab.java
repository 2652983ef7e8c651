/*
 * Logs in to the lab booking system with the user_name and password attributes on the client, and
 * reports finish or fail. One POST is queued. onDocument keeps the first error-message text, and
 * onDocumentSuccess treats its absence as success, so the session stays on the client for
 * LabCourse. Unlike LoginDean, there is no positive check for a logged-in page and nothing is
 * saved.
 */
package org.norveria.dean.web.series;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.http.SeriesHttpRequestResponse;

/**
 * 登录实验中心 (实验课预约系统): 以 client 上的 "user_name" 与 "password" 登录, 会话留在 client 上.
 * 返回页没有错误提示即为成功, 否则以页面的错误提示失败
 */
public abstract class LoginLab extends SeriesHttpRequestResponse {

    public static final String LOGIN_URL = "http://202.115.175.175/StuExpbook/login.jsp";

    public LoginLab(AsyncWaeHttpClient client) {
        super(client);
    }

    @Override
    public void run() {
        // The credentials are captured when run is called, not when the request is sent.
        final String user = (String) client.getAttribute("user_name");
        final String password = (String) client.getAttribute("password");
        client.addRequest(new JsoupHttpRequestResponse() {
            // Carries the parsed error text from onDocument to onDocumentSuccess. It stays null
            // for a null document or a page without an error element.
            String error;

            @Override
            public void prepareRequest(AsyncWaeHttpRequest request) {
                request.setUrl(LOGIN_URL);
                request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
                request.getParams().put("user_name", user);
                request.getParams().put("password", password);
            }

            @Override
            public void onDocument(int statusCode, Header[] headers, Document document) {
                Element message = document == null ? null : document.select(".errorMessage").first();
                error = message == null ? null : message.text();
            }

            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                // Success means only that no error element was found, so any page without one, an
                // empty document included, finishes the step.
                if (error == null)
                    finish();
                else
                    fail(error);
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable error) {
                // Failures at the HTTP level report the busy string, since no page text is
                // available.
                fail(AideApplication.getInstance().getString(R.string.system_busy));
            }
        });
    }
}
