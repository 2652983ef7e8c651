/*
 * Generic asynchronous response handler that, on the library's success message, calls
 * handleResponse with the status code, headers and body bytes before forwarding the message.
 * handleResponse is left to subclasses, and the library's onSuccess and onFailure are no-ops, so
 * the result arrives through handleResponse.
 */
package org.norveria.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * <p>
 * Description: 异步Http请求响应
 */
public abstract class HttpRequestResoponse extends AsyncHttpResponseHandler implements
        AsyncHttpRequestResponseInterface {

    private static final String TAG = "HttpRequestResoponse";

    private AsyncWaeHttpClient client = null;

    public HttpRequestResoponse() {
        super();
    }

    /**
     * 请求失败后的响应
     *
     * @param errorCode  http错误码
     * @param headers    http消息头
     * @param binaryData 失败的数据
     * @param error      失败原因
     */
    @Override
    public void onFailure(int errorCode, Header[] headers, byte[] binaryData, Throwable error) {
    }

    /**
     * 请求成功后的响应
     *
     * @param errorCode  状态码
     * @param headers    请求响应头
     * @param binaryData 回应的数据
     */
    @Override
    public void onSuccess(int errorCode, Header[] headers, byte[] binaryData) {
    }

    @Override
    protected final void sendMessage(Message msg) {
        // Payload order is status, headers, body; a null or shorter array is only logged, and
        // every message, intercepted or not, reaches super.sendMessage.
        if (msg.what == SUCCESS_MESSAGE) {
            Object[] params = (Object[]) msg.obj;
            if (params != null && params.length >= 3) {
                handleResponse((Integer) params[0],
                        (Header[]) params[1], (byte[]) params[2]);
            } else {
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

}
