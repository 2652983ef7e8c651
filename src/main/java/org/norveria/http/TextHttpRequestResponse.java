/*
 * Response handler that decodes the body to text and passes it to handleText. Requests are built
 * through the chain execute → prepareRequest → buildRequest → onPrepareRequest, so a page can
 * override whichever level it likes. Overriding a higher level skips the levels below it.
 */
package org.norveria.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * <p>
 * Description: 以文本形式处理响应的Request
 */
public abstract class TextHttpRequestResponse extends TextHttpResponseHandler implements
        AsyncHttpRequestResponseInterface {

    private static final String TAG = "TextHttpRequestResponse";

    private AsyncWaeHttpClient client = null;

    public TextHttpRequestResponse() {
        super();
    }

    /**
     * The encoding given here is what getCharset returns when the body is decoded.
     */
    public TextHttpRequestResponse(String encoding) {
        super(encoding);
    }

    /**
     * @param errorCode HTTP返回错误码
     * @param headers   返回的HTTP请求头
     * @param response  按字符集解码后的响应
     */
    public abstract void handleText(int errorCode, Header[] headers, String response);

    @Override
    public void handleResponse(int errorCode, Header[] headers, byte[] response) {
        handleText(errorCode, headers, getResponseString(response, getCharset()));
    }

    // 构造请求: 各页面以 execute, prepareRequest, buildRequest 或 onPrepareRequest 实现
    @Override
    public void execute(AsyncWaeHttpRequest request) {
        prepareRequest(request);
    }

    public void prepareRequest(AsyncWaeHttpRequest request) {
        buildRequest(request);
    }

    public void buildRequest(AsyncWaeHttpRequest request) {
        onPrepareRequest(request);
    }

    public void onPrepareRequest(AsyncWaeHttpRequest request) {
    }

    /**
     * sendMessage is final, so every subclass keeps this order. handleResponse, and with it
     * handleText, finishes in the thread that sends the message, before loopj dispatches it.
     * Anything handleText stores is therefore in place before the success callback runs.
     */
    @Override
    protected final void sendMessage(Message msg) {
        // On success handleResponse runs synchronously with obj read as [status code, headers,
        // bytes], and super.sendMessage then dispatches the message as usual.
        if (msg.what == SUCCESS_MESSAGE) {
            Object[] params = (Object[]) msg.obj;
            if (params != null && params.length >= 3) {
                handleResponse((Integer) params[0],
                        (Header[]) params[1], (byte[]) params[2]);
            } else {
                // With fewer than three values, handleText is skipped but the message is still
                // dispatched.
                Log.e(TAG, "SUCCESS_MESSAGE didn't got enough params");
            }
        }
        super.sendMessage(msg);
    }

    @Override
    public final AsyncWaeHttpClient getClient() {
        return this.client;
    }

    @Override
    public final void setClient(AsyncWaeHttpClient client) {
        this.client = client;
    }

    /**
     * This and the two methods below all return the attached client.
     */
    public AsyncWaeHttpClient getHttpClient() {
        return this.client;
    }

    public AsyncWaeHttpClient getResponse() {
        return this.client;
    }

    public AsyncWaeHttpClient getHttpManager() {
        return this.client;
    }
}
