/*
 * Plain holder for the settings of one asynchronous HTTP request and the client it belongs to. It
 * does no work itself; each getter returns the field as stored and each setter replaces it without
 * checks.
 */
package org.norveria.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * <p>
 * Description: 异步HTTP请求
 */
public class AsyncWaeHttpRequest {
    /**
     * 请求类型<br>
     * HEAD<br>
     * GET<br>
     * POST<br>
     * PUT<br>
     * DELETE<br>
     */
    public enum RequestType {
        GET, POST, PUT, DELETE, HEAD
    }

    /**
     * A new request defaults to GET with an empty parameter set, so params is non-null until
     * setParams is handed null.
     */
    protected RequestType requestType = RequestType.GET;
    protected RequestParams params = new RequestParams();

    private static final String TAG = "AsyncWaeHttpRequest";
    /**
     * Fields without a default stay null, and enabled stays false, until their setter runs.
     */
    private String url = null;
    private Context context;
    private Header[] headers = null;
    private HttpEntity entity;
    private String encoding = null;
    private boolean enabled = false;
    private AsyncWaeHttpClient client = null;

    public AsyncWaeHttpRequest(AsyncWaeHttpClient client) {
        this.client = client;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaders(Header[] headers) {
        // The array itself is stored, not a copy, so later changes to the caller's array show
        // through.
        this.headers = headers;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
