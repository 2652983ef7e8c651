/*
 * JSON response handler that, on the library's success message, parses the body itself and hands
 * the result to handleJsonObject or handleJsonArray. Both are empty by default, so subclasses
 * override the one they expect. The message is forwarded to the library afterwards.
 */
package org.norveria.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHttpRequestResponse extends JsonHttpResponseHandler
        implements AsyncHttpRequestResponseInterface {


    private static final String TAG = "JsonHttpRequestResponse";
    private AsyncWaeHttpClient client = null;

    public JsonHttpRequestResponse() {
        super();
    }

    public JsonHttpRequestResponse(String encoding) {
        super(encoding);
    }

    @Override
    public final AsyncWaeHttpClient getClient() {
        return this.client;
    }

    @Override
    public final void setClient(AsyncWaeHttpClient client) {
        this.client = client;
    }


    @Override
    public final void handleResponse(int errorCode, Header[] headers, byte[] byteData) {
        // A JSONException from parsing is swallowed, so a malformed body produces no callback.
        try {
            // A 204 No Content status skips parsing, so neither handler runs for it.
            if (errorCode != HttpStatus.SC_NO_CONTENT) {
                Object jsonResponse = parseResponse(byteData);
                // Only an object or an array reaches handleJsonObject or handleJsonArray. Any other
                // parsed value is dropped without a callback.
                if (jsonResponse instanceof JSONObject) {
                    handleJsonObject(errorCode, headers, (JSONObject) jsonResponse);
                } else if (jsonResponse instanceof JSONArray) {
                    handleJsonArray(errorCode, headers, (JSONArray) jsonResponse);
                }
            }
        } catch (JSONException e) {
        }

    }

    /**
     * Not final, so a subclass may replace this interception. A success payload holds status,
     * headers and body; fewer than three elements are logged and still forwarded.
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

    public void handleJsonObject(int errorCode, Header[] headers,
                                 JSONObject response) {
    }

    public void handleJsonArray(int errorCode, Header[] headers,
                                JSONArray response) {
    }

}
