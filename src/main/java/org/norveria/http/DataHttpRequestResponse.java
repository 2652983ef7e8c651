/*
 * Handler for raw byte responses that routes the success payload to handleResponse, implemented by
 * subclasses, and then forwards the message to the library; onSuccess and onFailure are empty.
 */
package org.norveria.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.DataAsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * <p>
 * Description:用于返回Byte::[]的响应
 */
public abstract class DataHttpRequestResponse extends DataAsyncHttpResponseHandler implements
        AsyncHttpRequestResponseInterface {

    private static final String TAG = "DataHttpRequestResponse";

    private AsyncWaeHttpClient client = null;

    public DataHttpRequestResponse() {
        super();
    }

    @Override
    public void onFailure(int errorCode, Header[] headers, byte[] binaryData, Throwable error) {
    }

    @Override
    public void onSuccess(int errorCode, Header[] headers, byte[] binaryData) {
    }


    /**
     * Unlike its sibling handlers this sendMessage is not final, so a subclass override that does
     * not call it also skips handleResponse. The payload is status, headers, body; a shorter one
     * is only logged.
     */
    @Override
    protected void sendMessage(Message msg) {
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
