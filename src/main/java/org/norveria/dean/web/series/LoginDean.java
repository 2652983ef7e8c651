/*
 * Logs in to a dean portal with the user_name and password attributes on the client, and reports
 * finish or fail to the series. run queues one POST. Its onDocument extracts the welcome name and
 * the error text into two fields, and onDocumentSuccess decides from them. A found name means
 * success; when secure is false, saveAccount stores the credentials first. Subclasses can override
 * portal() to log in to another portal through the same URL.
 */
package org.norveria.dean.web.series;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.database.dean.AccountDB;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.http.SeriesHttpRequestResponse;
import org.norveria.util.DBManager;

/**
 * 登录教务处: 以 client 上的 "user_name" 与 "password" 登录学生门户, 会话的 Cookie 留在 client 上,
 * 之后的教务处页面在同一个 client 上执行. 登录页显示门户欢迎框中的姓名即为成功,
 * 否则以页面的错误提示失败 (账户错误为 "用户名或密码错误").
 * secure 为 true 时只验证账户 (注册、更正信息), 为 false 时把账户保存为本地的教务处账户
 */
public abstract class LoginDean extends SeriesHttpRequestResponse {

    public static final String LOGIN_URL = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm";
    public static final String ERROR_WRONG_CREDENTIALS = "用户名或密码错误";

    private boolean secure;

    public LoginDean(AsyncWaeHttpClient client, boolean secure) {
        super(client);
        this.secure = secure;
    }

    /** 登录的门户 */
    protected String portal() {
        return "studentPortal";
    }

    @Override
    public void run() {
        // The credentials are read once when run starts, so later changes to the attributes do not
        // affect this login.
        final String user = (String) client.getAttribute("user_name");
        final String password = (String) client.getAttribute("password");
        client.addRequest(new JsoupHttpRequestResponse() {
            String name;
            String error;

            @Override
            public void prepareRequest(AsyncWaeHttpRequest request) {
                // The portal name forms the event parameter, for example studentPortal gives
                // event=studentPortal:DEFAULT_EVENT.
                request.setUrl(LOGIN_URL + "?event=" + portal() + ":DEFAULT_EVENT");
                request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
                request.getParams().put("user_name", user);
                request.getParams().put("password", password);
            }

            @Override
            public void onDocument(int statusCode, Header[] headers, Document document) {
                // Both lookups tolerate a null document, and only the first match of each selector
                // is used.
                Element welcome = document == null ? null : document.select("a.welcomeBoxName").first();
                Element message = document == null ? null : document.select(".errorMessage").first();
                name = welcome == null ? null : welcome.text();
                error = message == null ? null : message.text();
            }

            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                // Without a welcome name the login counts as failed. The page's error text is
                // preferred, and the busy string covers a page that has neither.
                if (name == null) {
                    fail(error != null ? error : AideApplication.getInstance().getString(R.string.system_busy));
                } else {
                    // The account is written before finish is signalled, so it is stored by the
                    // time the series moves on.
                    if (!secure)
                        saveAccount(user, password, name);
                    finish();
                }
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable error) {
                // Network or HTTP failures ignore any page text and report the busy string.
                fail(AideApplication.getInstance().getString(R.string.system_busy));
            }
        });
    }

    /** 保存本地的教务处账户 */
    protected void saveAccount(String user, String password, String name) {
        try {
            Dao<AccountDB, String> dao = DBManager.getInstance().getDeanHelper().getDao(AccountDB.class);
            AccountDB account = new AccountDB();
            account.user_id = user;
            account.password = password;
            account.name = name;
            // The type is fixed to the student value whatever portal() returns.
            account.type = "学生";
            // createOrUpdate overwrites a row with the same id instead of adding a duplicate. An
            // SQLException is only printed, and the login still finishes.
            dao.createOrUpdate(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
