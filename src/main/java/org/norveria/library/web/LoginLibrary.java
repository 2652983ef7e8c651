/*
 * Queues a three-page library session on the shared HTTP client: the login page, then the
 * current-borrow page, then the borrow-history page. The login handler reads the state string
 * stored under LOGIN_STATE_KEY. On success it copies that string to a second key; for the two
 * known error strings it calls onLoginFailed. The two borrow pages share the pagesLoaded counter,
 * which run() resets, so login() is called only by whichever of them succeeds second.
 */
package org.norveria.library.web;

import android.util.Log;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.SeriesHttpRequestResponse;

public abstract class LoginLibrary extends SeriesHttpRequestResponse {

    public static final String TAG = "LoginLibrary";

    /**
     * LOGIN_STATE_KEY is the data-map key under which LoginLibraryWebPage.onDocument stores its
     * result string.
     */
    public static final String LOGIN_STATE_KEY = "login_state";
    public static final String USER_NAME_KEY = "user_name";
    public static final String PASSWORD_KEY = "password";
    public static final String HREF_KEY = "href";

    public static final String BLANK_1 = "";
    /**
     * run() matches these by equals(), so they must stay identical to the literal strings
     * LoginLibraryWebPage stores under LOGIN_STATE_KEY.
     */
    public static final String ERROR_WRONG_CREDENTIALS = "用户名或密码错误";
    public static final String ERROR_CARD_EXPIRED = "读者证件号已经超过有效试用期";
    public static final String ERROR_FETCH_BORROW_FAILED = "获取当前借阅信息失败";
    public static final String BLANK_2 = "";
    public static final String BLANK_3 = "";
    public static final String BLANK_4 = "";
    public static final String MSG_ALREADY_LOGGED_IN = "用户已经登录";
    
    /**
     * Counts borrow pages that have loaded successfully since the last run(); the second success
     * triggers login().
     */
    protected int pagesLoaded;

    public LoginLibrary(AsyncWaeHttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public void run() {
        // 判断依赖是否已解决
        if (null == httpClient) {
            Log.e(TAG, "http client can't be null!");
        }

        httpClient.addRequest(new LoginLibraryWebPage() {

            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                super.onDocumentSuccess(statusCode, headers, document);
                // If the stored value matches none of the three constants, including when nothing
                // was stored, neither branch runs: no success is recorded and no failure is
                // reported.
                String loginState = (String) LoginLibrary.this.httpClient.getData(LOGIN_STATE_KEY);
                if (MSG_ALREADY_LOGGED_IN.equals(loginState)) {
                    // 到此说明登录成功(或已经登录)
                    LoginLibrary.this.httpClient.putData("LOGIN_STATE", loginState);
                } else if (ERROR_WRONG_CREDENTIALS.equals(loginState)
                        || ERROR_CARD_EXPIRED.equals(loginState)) {
                    onLoginFailed(loginState);
                }
            }
            
            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document,
                    Throwable t) {
                super.onDocumentFailure(statusCode, headers, document, t);
                // Any failure of the login request itself is reported as a login failure.
                onLoginFailed("");
            }
            
        });
        // Reset before the borrow pages are queued so that both handlers count from zero on every
        // run().
        pagesLoaded = 0;
        
        httpClient.addRequest(new CurrentBorrowWebPage() {
            // A failure leaves pagesLoaded unchanged, so if either borrow page fails, neither
            // handler calls login().
            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document,
                    Throwable t) {
                // 获取当前借阅信息失败
                super.onDocumentFailure(statusCode, headers, document, t);
            }
            
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                super.onDocumentSuccess(statusCode, headers, document);
                // Example: the first page to succeed sees 0, skips login() and sets 1; the second
                // sees 1, calls login() and sets 2.
                if (pagesLoaded > 0){
                    login();
                }
                pagesLoaded++;
            }
        });
        
        httpClient.addRequest(new BorrowHistroyWebPage() {
            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document,
                    Throwable t) {
                super.onDocumentFailure(statusCode, headers, document, t);
            }
            
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                super.onDocumentSuccess(statusCode, headers, document);
                if (pagesLoaded > 0){
                    login();
                }
                pagesLoaded++;
            }
        });
    }
}
