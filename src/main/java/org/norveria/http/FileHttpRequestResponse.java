/*
 * File download handler whose success path ignores the body bytes and reports the handler's target
 * file through handleFile instead. sendMessage intercepts the success message, calls
 * handleResponse, then forwards it; the library's onSuccess and onFailure are empty here, so
 * subclasses receive the file through handleFile.
 */
package org.norveria.http;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * <p>
 * Description: 用于将响应的文件以固定的形式填充到File
 */
public abstract class FileHttpRequestResponse extends FileAsyncHttpResponseHandler implements
        AsyncHttpRequestResponseInterface {

    private static final String TAG = "FileHttpRequestResponse";

    private AsyncWaeHttpClient client = null;

    /**
     * With only a Context the library chooses the target file itself.
     */
    public FileHttpRequestResponse(Context context) {
        super(context);
    }

    public FileHttpRequestResponse(File file) {
        super(file);
    }

    /**
     * append decides whether downloaded data is added to the end of an existing file.
     */
    public FileHttpRequestResponse(File file, boolean append) {
        super(file, append);
    }

    public void handleFile(int errorCode, Header[] header, File file) {
    }

    @Override
    public void onFailure(int errorCode, Header[] header, Throwable error,
                          File file) {

    }

    @Override
    public void onSuccess(int errorCode, Header[] header, File file) {

    }

    @Override
    public final void handleResponse(int errorCode, Header[] header,
                                     byte[] response) {
        // The byte array is not read; the file passed on is getTargetFile(), where the library
        // writes the download.
        handleFile(errorCode, header, getTargetFile());
    }

    @Override
    protected final void sendMessage(Message msg) {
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
