/*
 * Fetches the lab booking result page on a client that is already logged in to the lab system, and
 * turns the result into finish or fail. Success is judged from the "login_state" attribute on the
 * client, not from the HTTP result alone.
 */
package org.norveria.dean.web.series;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.dean.web.LabCourseWebPage1;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.SeriesHttpRequestResponse;

/**
 * 导入实验课: 在已登录实验中心的 client 上取预约结果页 (LabCourseWebPage1 替换全部实验课),
 * 页面给出的状态为 "请求成功" 时成功, 否则以该状态失败
 */
public abstract class LabCourse extends SeriesHttpRequestResponse {

    public LabCourse(AsyncWaeHttpClient client) {
        super(client);
    }

    @Override
    public void run() {
        client.addRequest(new LabCourseWebPage1() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                // The state is read from the client after the page has been handled. Any value
                // other than the success text, null included, goes to fail with that value as the
                // message.
                String state = (String) client.getAttribute("login_state");
                if ("请求成功".equals(state))
                    finish();
                else
                    fail(state);
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable error) {
                // Transport or HTTP failures report the generic busy string instead of a page
                // state.
                fail(AideApplication.getInstance().getString(R.string.system_busy));
            }
        });
    }
}
