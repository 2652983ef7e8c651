/*
 * Runs background work for the dean account. refreshWebData logs in with the stored credentials
 * and then fetches the exam page, the score page or both. clearAllData cancels pending requests
 * and wipes the preferences and tables. Login and the page fetches all go through the one secure
 * client held by HttpManager, so parameters and session set during login carry into the fetches.
 */
package org.norveria.dean.util;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.norveria.dean.web.ExamWebPage;
import org.norveria.dean.web.ScoreWebPage;
import org.norveria.dean.web.series.LoginDean;
import org.norveria.frame.AideApplication;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.util.HttpManager;

public class DeanBgTask {

    private Context context;

    public DeanBgTask(Context ctx) {
        this.context = ctx;
    }

    public void refreshWebData(final boolean refreshScore,
                               final boolean refreshExam) {
        // Reads account type 3; a null map, or a null or empty user name or password, means
        // nothing is sent.
        final Map<String, String> accountInfo = new SystemAccountManager()
                .getAccountInfo(3);
        if (accountInfo != null) {
            String user = accountInfo.get("system_account");
            String pass = accountInfo.get("system_password");
            if (user != null && pass != null && user.length() != 0
                    && pass.length() != 0) {
                // The credentials are added as parameters on the shared client before LoginDean is
                // built on that same client.
                HttpManager.getInstance().getSecureClient()
                        .addParam("user_name", user);
                HttpManager.getInstance().getSecureClient()
                        .addParam("password",
                                pass);
                new LoginDean(HttpManager.getInstance()
                        .getSecureClient(), false) {
                    @Override
                    public void onLoginSuccess() {
                        // The fetches start only after a successful login so they run with the
                        // logged-in session; the exam page is queued before the score page.
                        if (refreshExam) {
                            HttpManager.getInstance().getSecureClient()
                                    .execute(new ExamWebPage());
                        }
                        if (refreshScore) {
                            HttpManager.getInstance().getSecureClient()
                                    .execute(new ScoreWebPage());
                        }
                    }

                    @Override
                    public void onLoginFailure(String result) {

                    }
                }.run();
            }
        }
    }

    // 清除用户配置，更新数据库。
    public void clearAllData() {
        // 终止所有请求
        DeanUtils.cancelAllHttpRequests();

        // Requests are cancelled first, so none can finish after the data below has been cleared.
        context.getSharedPreferences(DeanUtils.prefDeanConfig,
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(DeanUtils.prefWeekCourseBg,
                Context.MODE_PRIVATE).edit().clear().commit();

        // Clears the user, course, score and exam tables in that order; each clearer only logs a
        // SQLException, so a failure does not stop the rest.
        DeanUtils.clearUserTable();
        DeanUtils.clearCourseTable();
        DeanUtils.clearScoreTable();
        DeanUtils.clearExamTable();

        // 更新课程表小部件
        Intent widgetUpdate = new Intent();
        widgetUpdate.setAction("org.norveria.newdean.widget.update");
        AideApplication.getInstance().sendBroadcast(widgetUpdate);
    }

}
