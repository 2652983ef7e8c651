/*
 * Binary response handler that catches the library's success message in sendMessage and hands its
 * status, headers and body bytes to handleResponse, left to subclasses, before forwarding the
 * message. The library's onSuccess and onFailure are empty here, so subclasses get results through
 * handleResponse.
 */
package org.norveria.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

public abstract class BinaryHttpRequestResponse extends BinaryHttpResponseHandler implements
        AsyncHttpRequestResponseInterface {

    private static final String TAG = "BinaryHttpRequestResponse";

    private AsyncWaeHttpClient client = null;

    public BinaryHttpRequestResponse() {
        super();
    }

    public BinaryHttpRequestResponse(String[] allowedTypes) {
        // allowedTypes lists the content types the library's binary handler accepts.
        super(allowedTypes);
    }

    @Override
    public void onSuccess(int errorCode, Header[] headers, byte[] binaryData) {
    }

    @Override
    public void onFailure(int errorCode, Header[] headers, byte[] binaryData, Throwable error) {

    }

    @Override
    protected final void sendMessage(Message msg) {
        // A success payload that is null or has fewer than three elements is logged and skips
        // handleResponse, but is still forwarded.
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
