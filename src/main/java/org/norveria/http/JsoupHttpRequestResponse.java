/*
 * Turns the text responses of TextHttpRequestResponse into Jsoup documents. Each text callback
 * parses the string with Jsoup.parse, or passes null when there is no text, and routes it on:
 * handleText goes to onDocument, onSuccess to onDocumentSuccess and then the Document overload of
 * onSuccess, and onFailure to onDocumentFailure and then the Document overload of onFailure. The
 * string overloads are final, so subclasses work only with documents.
 */
package org.norveria.http;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * <p>
 * Description:解析Html标签的Request
 */
public abstract class JsoupHttpRequestResponse extends TextHttpRequestResponse {

    public JsoupHttpRequestResponse() {
        super();
    }

    public JsoupHttpRequestResponse(String encoding) {
        super(encoding);
    }

    /**
     * @param errorCode HTTP返回错误码
     * @param headers   返回的HTTP请求头
     * @param document  解析后的Document
     */
    public abstract void onDocument(int errorCode, Header[] headers,
                                    Document document);

    /**
     * @param errorCode HTTP返回错误码
     * @param headers   返回的HTTP请求头
     * @param document  解析后的Document
     * @param error     错误返回异常
     */
    public void onDocumentFailure(int errorCode, Header[] headers,
                                  Document document, Throwable error) {
        // Forwards to the Document overload of onFailure; overriding this method without calling
        // super skips that overload.
        onFailure(errorCode, headers, document, error);
    }

    /**
     * @param errorCode HTTP返回错误码
     * @param headers   返回的HTTP请求头
     * @param document  解析后的Document
     */
    public void onDocumentSuccess(int errorCode, Header[] headers,
                                  Document document) {
        // Likewise forwards to the Document overload of onSuccess.
        onSuccess(errorCode, headers, document);
    }

    // 页面的调用者以 onSuccess/onFailure 接收解析后的 Document
    public void onSuccess(int errorCode, Header[] headers, Document document) {
    }

    public void onFailure(int errorCode, Header[] headers, Document document, Throwable error) {
    }

    @Override
    public final void handleText(int errorCode, Header[] headers,
                                 String response) {
        // A null body yields a null document rather than an empty one; the same rule holds in both
        // callbacks below.
        if (response == null)
            onDocument(errorCode, headers, null);
        else
            onDocument(errorCode, headers, Jsoup.parse(response));
    }

    @Override
    public final void onFailure(int errorCode, Header[] headers,
                                String response, Throwable error) {
        if (response == null)
            onDocumentFailure(errorCode, headers, null, error);
        else
            onDocumentFailure(errorCode, headers, Jsoup.parse(response), error);
    }

    @Override
    public final void onSuccess(int errorCode, Header[] headers,
                                String response) {
        if (response == null)
            onDocumentSuccess(errorCode, headers, null);
        else
            onDocumentSuccess(errorCode, headers, Jsoup.parse(response));
    }
}
