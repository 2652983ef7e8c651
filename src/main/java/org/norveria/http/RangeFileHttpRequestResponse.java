/*
 * Base for resumable downloads into a File. execute hands request building to prepareRequest, and
 * the response callbacks default to doing nothing.
 */
package org.norveria.http;

import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * <p>
 * Description: 支持断点续传, 将响应写入File
 */
public abstract class RangeFileHttpRequestResponse extends RangeFileAsyncHttpResponseHandler
        implements AsyncHttpRequestResponseInterface {

    /**
     * Set by AsyncWaeHttpClient.sendRequest before prepareRequest runs.
     */
    private AsyncWaeHttpClient client = null;

    public RangeFileHttpRequestResponse(File file) {
        super(file);
    }

    @Override
    public void execute(AsyncWaeHttpRequest request) {
        prepareRequest(request);
    }

    public abstract void prepareRequest(AsyncWaeHttpRequest request);

    /**
     * The byte hook is left empty because the result arrives as the file in onSuccess and
     * onFailure.
     */
    @Override
    public void handleResponse(int errorCode, Header[] header, byte[] response) {
    }

    /**
     * No-op defaults. A subclass overrides them to act on the finished or failed file.
     */
    @Override
    public void onSuccess(int errorCode, Header[] header, File file) {
    }

    @Override
    public void onFailure(int errorCode, Header[] header, Throwable error, File file) {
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
