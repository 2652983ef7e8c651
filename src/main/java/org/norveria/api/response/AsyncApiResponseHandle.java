/*
 * Turns raw HTTP response bytes into a string for subclasses: successful bodies first pass through
 * decryptResponse, failure bodies are used undecrypted, and either way the text, or null when
 * there was no body, goes to the abstract handleResult. The key lives in a public field and must
 * be set before onSuccess runs for decryption to apply.
 */
package org.norveria.api.response;

import android.util.Log;

import com.loopj.android.http.DataAsyncHttpResponseHandler;

import org.apache.http.Header;
import org.norveria.util.security.AES256Encryption;

public abstract class  AsyncApiResponseHandle extends DataAsyncHttpResponseHandler{
    public String encryptionKey = null;

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
        if(content != null){
            handleResult(new String(content));
            Log.i("AsyncApiResponseHandle","返回"+new String(content));
        }else{
            handleResult(null);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        // decryptResponse returns null only when content itself is null, so the else branch covers
        // a body delivered as null.
        byte[] _content = decryptResponse(content);
        if(_content != null) {
            handleResult(new String(_content));
        }else {
            handleResult(null);
        }
    }

    public abstract void handleResult(String content);

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    // 设置了密钥时解密响应内容，解密失败则返回原内容
    protected byte[] decryptResponse(byte[] response) {

        if(response != null && encryptionKey != null && "".equals(encryptionKey) == false) {

            // Decrypting a clone leaves the caller's array untouched; if decrypt throws, _response
            // still holds the clone, so the same bytes come back, and a null result from decrypt
            // is likewise ignored.
            byte[] _response = response.clone();
            try {
                _response = AES256Encryption.decrypt(_response, AES256Encryption.toKey(encryptionKey.getBytes()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            if(_response != null) {
                response = _response;
            }

        }

        return response;
    }


}
