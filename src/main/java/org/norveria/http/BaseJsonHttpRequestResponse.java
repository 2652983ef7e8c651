/*
 * Generic JSON response handler that taps the library's success message: sendMessage catches the
 * raw status, headers and body, which are decoded with the handler's charset, parsed into
 * JSON_TYPE by the subclass's parseResponse, and passed to onParsedSuccess. The message is then
 * forwarded unchanged, and the library's own onSuccess and onFailure are no-ops here.
 */
package org.norveria.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public abstract class BaseJsonHttpRequestResponse<JSON_TYPE> extends BaseJsonHttpResponseHandler
        <JSON_TYPE> implements AsyncHttpRequestResponseInterface {

    private static final String TAG = "BaseJsonHttpRequestResponse";
    private AsyncWaeHttpClient client = null;

    public BaseJsonHttpRequestResponse() {
    }

    public BaseJsonHttpRequestResponse(String encoding) {
        super(encoding);
    }


    @Override
    protected final void sendMessage(Message msg) {
        // Only success messages are intercepted; the payload array holds the status code, the
        // headers and the body bytes, in that order. A null or shorter array is logged and still
        // forwarded.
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
    public final void handleResponse(int errorCode, Header[] header, byte[] response) {
        String responseBody = getResponseString(response, getCharset());
        // Any throwable from parsing or from onParsedSuccess is printed and swallowed, so a parse
        // failure produces no callback.
        try {
            JSON_TYPE jsonResponse = parseResponse(responseBody, false);
            onParsedSuccess(errorCode, header, responseBody, jsonResponse);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int errorCode, Header[] header, String response, JSON_TYPE parsedResponse) {
    }

    @Override
    public void onFailure(int errorCode, Header[] header, Throwable error, String response, JSON_TYPE parsedResponse) {
    }

    public abstract void onParsedSuccess(int errorCode, Header[] header, String response, JSON_TYPE parsedResponse);

    @Override
    public final AsyncWaeHttpClient getClient() {
        return this.client;
    }

    @Override
    public final void setClient(AsyncWaeHttpClient client) {
        this.client = client;
    }
}
