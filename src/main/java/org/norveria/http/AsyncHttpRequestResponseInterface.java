package org.norveria.http;

import org.apache.http.Header;

/**
 * <p>
 * Description: 异步HTTP请求接口
 */
public interface AsyncHttpRequestResponseInterface {

    /**
     * 设置执行该HTTPRequest的HTTPClient的
     *
     * @param client
     */
    public abstract void setClient(AsyncWaeHttpClient client);

    /**
     * 获取执行该HTTPRequest的HTTPClient
     */
    public abstract AsyncWaeHttpClient getClient();

    /**
     * 执行该HTTPRequest
     *
     * @param httpRequest 请求Request
     */
    public abstract void execute(AsyncWaeHttpRequest httpRequest);

    /**
     * 处理AsyncWaeHttpClient获取到的响应信息
     *
     * @param errorCode 来自于HTTPRequest
     * @param header    来自于HTTPRequest
     * @param response  来自于HTTPRequest
     */
    public abstract void handleResponse(int errorCode, Header[] header, byte[] response);
}
