/*
 * Runs page requests over one loopj client with one cookie store and one key-value map shared by
 * every page. sendRequest attaches the handler, lets it fill an AsyncWaeHttpRequest, and sends
 * that as a GET or a POST. addRequest keeps a FIFO queue in which only the head is in flight. The
 * head's runnable is wrapped so that when it finishes it removes itself and starts the next one.
 * Each outgoing request may be redirected by a system property and gets a context of its own over
 * the shared one.
 */
package org.norveria.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * <p>
 * Description: 异步HTTP客户端. 执行各个请求页面, 保存页面之间传递的数据和会话的 Cookie
 */
public class AsyncWaeHttpClient extends AsyncHttpClient {

    // 页面之间传递的数据: 各个 get/put 方法读写的是同一个表
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
    // addRequest/addPage 的请求队列, 队首为正在执行的请求
    private final LinkedList<AsyncHttpRequestResponseInterface> pages = new LinkedList<AsyncHttpRequestResponseInterface>();
    /**
     * Set in both constructors, so every request of one client shares the same session cookies.
     */
    private final CookieStore cookieStore = new BasicCookieStore();

    public AsyncWaeHttpClient() {
        super();
        setCookieStore(cookieStore);
    }

    public AsyncWaeHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
        setCookieStore(cookieStore);
    }

    /**
     * 执行请求: 请求页面先构造请求, 再以 GET 或 POST 发送
     */
    public RequestHandle sendRequest(AsyncHttpRequestResponseInterface handler) {
        // The client is attached before execute, so the handler's request-building code can
        // already use it, for example to add client headers or read the data map.
        handler.setClient(this);
        AsyncWaeHttpRequest request = new AsyncWaeHttpRequest(this);
        handler.execute(request);
        // Any type other than POST is sent as a GET. The handler must also be a loopj
        // ResponseHandlerInterface, or the cast fails.
        if (request.getRequestType() == AsyncWaeHttpRequest.RequestType.POST)
            return post(request.getContext(), request.getUrl(), request.getHeaders(),
                    request.getParams(), null, (ResponseHandlerInterface) handler);
        return get(request.getContext(), request.getUrl(), request.getHeaders(),
                request.getParams(), (ResponseHandlerInterface) handler);
    }

    /**
     * Both this method and send dispatch immediately and bypass the queue.
     */
    public void execute(AsyncHttpRequestResponseInterface handler) {
        sendRequest(handler);
    }

    public void send(AsyncHttpRequestResponseInterface handler) {
        sendRequest(handler);
    }

    /**
     * 加入请求队列: 队列中的请求依次执行, 前一个结束后才开始下一个
     */
    public void addRequest(AsyncHttpRequestResponseInterface handler) {
        // The head of the list is the request in flight. A new request is sent here only if the
        // queue was empty; otherwise sendNextPage sends it when its turn comes.
        synchronized (pages) {
            pages.add(handler);
            if (pages.size() == 1)
                sendRequest(handler);
        }
    }

    public void addPage(AsyncHttpRequestResponseInterface handler) {
        addRequest(handler);
    }

    /**
     * Called when the head request's runnable ends. It drops that head and starts the new head, if
     * there is one.
     */
    private void sendNextPage() {
        synchronized (pages) {
            pages.poll();
            if (!pages.isEmpty())
                sendRequest(pages.peek());
        }
    }

    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
            HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
            Context context) {
        // This runs within sendRequest. When it is called from addRequest, the same thread already
        // holds this lock, and re-entering it is allowed. Only the handler at the head of the
        // queue gets the chaining runnable.
        synchronized (pages) {
            if (pages.peek() != responseHandler)
                return super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType,
                        responseHandler, context);
        }
        return new AsyncHttpRequest(client, httpContext, uriRequest, responseHandler) {
            @Override
            public void run() {
                // The next queued request starts once run returns, so the queue moves on after
                // both successful and failed requests.
                super.run();
                sendNextPage();
            }
        };
    }

    /**
     * 设置 norveria.server 时, scheme://host[:port]/path 的请求都发往 server/host[:port]/path
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
            HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
            Context context) {
        String server = System.getProperty("norveria.server");
        if (server != null && uriRequest instanceof HttpRequestBase) {
            URI uri = uriRequest.getURI();
            ((HttpRequestBase) uriRequest).setURI(URI.create(server + "/" + uri.getRawAuthority()
                    + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
        }
        // A range download adds its Range header from the existing file before the request is
        // sent.
        if (responseHandler instanceof RangeFileAsyncHttpResponseHandler)
            ((RangeFileAsyncHttpResponseHandler) responseHandler).updateRequestHeaders(uriRequest);
        // Each request gets its own context over the shared one (cookies): requests that run at
        // the same time would otherwise overwrite each other's connection in it.
        return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public void cancelRequests() {
        cancelAllRequests(true);
    }

    /**
     * 去掉之前的页面加在客户端上的请求头 (页面之间传递的数据留给共用该客户端的其他页面)
     */
    public void reset() {
        // Only headers are removed; the data map and cookies are kept.
        removeAllHeaders();
    }

    /**
     * The live synchronized map is returned. Iterating it must be done while synchronized on the
     * map.
     */
    public Map<String, Object> getDataMap() {
        return values;
    }

    /**
     * This method and every get/put/set/add alias below read and write the same map. A value
     * stored under one name, such as putData("barcode"), is read back by any getter with the same
     * key.
     */
    public void setAttribute(String key, Object value) {
        values.put(key, value);
    }

    public Object getAttribute(String key) {
        return values.get(key);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void putData(String key, Object value) {
        values.put(key, value);
    }

    public Object getData(String key) {
        return values.get(key);
    }

    public void setVariable(String key, Object value) {
        values.put(key, value);
    }

    public Object getVariable(String key) {
        return values.get(key);
    }

    public void setParam(String key, Object value) {
        values.put(key, value);
    }

    public Object getParam(String key) {
        return values.get(key);
    }

    public void putParam(String key, Object value) {
        values.put(key, value);
    }

    public void addParam(String key, Object value) {
        values.put(key, value);
    }

    public void setParameter(String key, Object value) {
        values.put(key, value);
    }

    public Object getResult(String key) {
        return values.get(key);
    }
}
