package org.norveria.http;

/**
 * <p>
 * Description: 异步HTTP请求接口
 */
public interface AsyncHttpRequestInterface {

    /**
     * 设置执行该HTTPRequest的HTTPClient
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
}
