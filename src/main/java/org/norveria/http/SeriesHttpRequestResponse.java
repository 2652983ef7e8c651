/*
 * Base for request sequences on one client. A subclass starts its requests in run and ends with
 * finish/onFinish or fail/onError. These lead to onSuccess or onFailure, and each of those calls
 * three empty hooks in a fixed order, so a subclass overrides only the hooks it needs. login and
 * onLoginFailed form a separate path that ends in onResult.
 */
package org.norveria.http;

/**
 * <p>
 * Description: 在同一个HTTPClient上依次执行的一组请求. 子类在 run 中发出请求,
 * 成功时调用 finish, 失败时调用 fail; 结果经下面的回调通知调用者
 */
public abstract class SeriesHttpRequestResponse {

    // 同一个HTTPClient的两个名字
    protected AsyncWaeHttpClient client;
    /**
     * Holds the same object as client.
     */
    protected AsyncWaeHttpClient httpClient;

    public SeriesHttpRequestResponse(AsyncWaeHttpClient client) {
        this.client = client;
        this.httpClient = client;
    }

    public abstract void run();

    public void finish() {
        onSuccess();
    }

    public void fail(String message) {
        onFailure(message);
    }

    public void onFinish() {
        onSuccess();
    }

    public void onError(String message) {
        onFailure(message);
    }

    /**
     * All three hooks run on every success, in this order. A subclass that overrides two of them
     * gets both calls.
     */
    public void onSuccess() {
        onLoginSuccess();
        onConsumeAllSuccess();
        onDetailLoaded();
    }

    public void onFailure(String message) {
        onLoginFailure(message);
        onConsumeAllFailure(message);
        onDetailError(message);
    }

    public void onLoginSuccess() {
    }

    public void onLoginFailure(String message) {
    }

    public void onConsumeAllSuccess() {
    }

    public void onConsumeAllFailure(String message) {
    }

    public void onDetailLoaded() {
    }

    public void onDetailError(String message) {
    }

    // 图书馆登录: 借阅信息取完时调用 login, 登录失败时经 onLoginFailed 调用 onResult
    public void login() {
    }

    /**
     * Forwards the failure text to onResult. LibraryFrame overrides onResult to show it.
     */
    public void onLoginFailed(String message) {
        onResult(message);
    }

    public void onResult(String message) {
    }
}
