/*
 * Chains the steps that refresh the timetable. It loads the stored dean account onto the shared
 * client, logs in with LoginDean, and fetches the course page on that same client. It then
 * optionally re-imports lab courses on the proxy client. finish is reported as soon as the course
 * page succeeds, and onFinish is reached only through a successful lab login and lab fetch. A
 * login or course-page failure goes to fail, with the login message or the busy string.
 */
package org.norveria.dean.web.series;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.dean.util.DeanUtils;
import org.norveria.dean.web.CourseWebPage;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.SeriesHttpRequestResponse;
import org.norveria.util.HttpManager;

/**
 * 获取课表: 以保存的教务处账户登录后取课表 (CourseWebPage 替换全部课程), 成功时 onSuccess.
 * 设置了自动导入实验课时, 再以保存的实验中心账户重新导入实验课, 完成后 onFinish.
 * secure 交给登录 (LoginDean): 为 false 时保存教务处账户
 */
public abstract class GetCourse extends SeriesHttpRequestResponse {

    /**
     * Passed unchanged to LoginDean, where false makes a successful login save the account
     * locally.
     */
    private boolean secure;

    public GetCourse(AsyncWaeHttpClient client, boolean secure) {
        super(client);
        this.secure = secure;
    }

    @Override
    public void run() {
        // The account returned for 3 is copied onto the client as user_name and password, because
        // those are the attributes LoginDean reads.
        Map<String, String> account = new SystemAccountManager().getAccountInfo(3);
        client.setAttribute("user_name", account.get(SystemAccountManager.KEY_SYSTEM_ACCOUNT));
        client.setAttribute("password", account.get(SystemAccountManager.KEY_SYSTEM_PASSWORD));
        new LoginDean(client, secure) {
            @Override
            public void onLoginSuccess() {
                // The course request is queued only after login succeeds, so it runs on the client
                // that holds the login session.
                client.addRequest(new CourseWebPage() {
                    @Override
                    public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                        // finish is signalled before the lab import starts, so success is reported
                        // however the import ends.
                        GetCourse.this.finish();
                        importLabCourse();
                    }

                    @Override
                    public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable error) {
                        GetCourse.this.fail(AideApplication.getInstance().getString(R.string.system_busy));
                    }
                });
            }

            @Override
            public void onLoginFailure(String message) {
                GetCourse.this.fail(message);
            }
        }.run();
    }

    /** 课表替换后重新导入实验课 (课程设置中导入过实验课时) */
    private void importLabCourse() {
        SharedPreferences prefs = AideApplication.getInstance()
                .getSharedPreferences(DeanUtils.prefDeanConfig, Context.MODE_PRIVATE);
        // When the keyUpdateLabCourse flag is unset, the chain stops at finish and onFinish is
        // never called.
        if (!prefs.getBoolean(DeanUtils.keyUpdateLabCourse, false))
            return;
        // The lab steps run on the proxy client rather than the dean client, and LoginLab and
        // LabCourse are given that same client object.
        final AsyncWaeHttpClient proxyClient = HttpManager.getInstance().getProxyClient();
        proxyClient.setAttribute("user_name", new SystemAccountManager().getAccountInfo(5)
                .get(SystemAccountManager.KEY_SYSTEM_ACCOUNT));
        // The lab user name comes from the account returned for 5, but the password comes from the
        // dean preferences and defaults to an empty string.
        proxyClient.setAttribute("password", prefs.getString(DeanUtils.keyLabPassword, ""));
        // onFinish is reached only through LoginLab's onSuccess and then LabCourse's onSuccess.
        new LoginLab(proxyClient) {
            @Override
            public void onSuccess() {
                new LabCourse(proxyClient) {
                    @Override
                    public void onSuccess() {
                        GetCourse.this.onFinish();
                    }
                }.run();
            }
        }.run();
    }
}
