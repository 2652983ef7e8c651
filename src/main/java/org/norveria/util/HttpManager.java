package org.norveria.util;

import android.content.Context;

import java.util.Map;

import org.norveria.api.Api;
import org.norveria.frame.AideApplication;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.http.AsyncWaeHttpClient;

/**
 * HTTP管理器.
 * <p>
 * 包含所有 HTTP 和 API 的实例, 并在需要时进行实例化.
 * <p>
 */
public class HttpManager {
    /**
     * This lazy singleton is created on the first getInstance call. The application context below
     * is read at that point.
     */
    private static HttpManager instance = null;

    private Api api;
    // 各模块HTTPCLient
    private AsyncWaeHttpClient defaultClient;
    private AsyncWaeHttpClient secureClient;

    private AsyncWaeHttpClient proxyClient;
    private AsyncWaeHttpClient proxyClientAlt;

    private AsyncWaeHttpClient plainClient;
    private AsyncWaeHttpClient plainClientAlt;

    private Context context = AideApplication.getInstance().getApplicationContext();

    private HttpManager() {}

    /**
     * 获取 HttpManager 的实例.
     *
     * @return HttpManager 的实例
     */
    public static HttpManager getInstance() {
        if (instance == null)
            instance = new HttpManager();

        return instance;
    }

    /**
     * 获取 API 的实例.
     *
     * @return API 的实例
     */
    public Api getApi() {
        // The Api gets its own new client. It does not share defaultClient or any other client
        // held here.
        if (api == null)
            api = new Api(context, new AsyncWaeHttpClient());

        return api;
    }

    /**
     * 重新设置 API.
     */
    public void resetApi() {
        // This replaces the cached Api. Callers that kept a reference to the old one go on using
        // it and its client.
        api = new Api(context, new AsyncWaeHttpClient());
    }

    /**
     * 获取 DefaultClient 的实例.
     *
     * @return DefaultClient 的实例
     */
    public AsyncWaeHttpClient getDefaultClient() {
        if (defaultClient == null)
            defaultClient = new AsyncWaeHttpClient();

        return defaultClient;
    }

    /**
     * 获取 SecureClient 的实例.
     *
     * @return SecureClient 的实例
     */
    public AsyncWaeHttpClient getSecureClient() {
        if (secureClient == null)
            secureClient = new AsyncWaeHttpClient(true, 80, 443);

        return secureClient;
    }

    /**
     * 教务处使用的 Client, 即 SecureClient.
     */
    public AsyncWaeHttpClient getDeanClient() {
        return getSecureClient();
    }

    /**
     * 重置 SecureClient 实例.
     */
    public void resetSecureClient() {
        // This must use the same constructor arguments as getSecureClient, or a reset client would
        // behave differently from the first one.
        secureClient = new AsyncWaeHttpClient(true, 80, 443);
    }

    /**
     * 获取有代理的 HTTP Client.
     *
     * @return 有代理的 HTTP Client 的实例
     */
    public AsyncWaeHttpClient getProxyClient() {
        if (proxyClient == null)
            proxyClient = createProxiedClient();
        return proxyClient;
    }

    /**
     * 重置 ProxyClient.
     */
    public void resetProxyClient() {
        // The primary and alternate proxy clients are separate instances. Only the primary one has
        // a reset method.
        proxyClient = createProxiedClient();
    }

    /**
     * 获取有代理的 HTTP Client(备用).
     *
     * @return 有代理的 HTTP Client(备用) 的实例
     */
    public AsyncWaeHttpClient getProxyClientAlt() {
        if (proxyClientAlt == null)
            proxyClientAlt = createProxiedClient();
        return proxyClientAlt;
    }

    /**
     * 获取无代理的 HTTP Client.
     *
     * @return 无代理的 HTTP Client 的实例
     */
    public AsyncWaeHttpClient getPlainClient() {
        if (plainClient == null)
            plainClient = new AsyncWaeHttpClient();
        return plainClient;
    }

    /**
     * 重置 PlainClient.
     */
    public void resetPlainClient() {
        plainClient = new AsyncWaeHttpClient();
    }

    /**
     * 获取无代理的 HTTP Client(备用).
     *
     * @return 无代理的 HTTP Client(备用) 的实例
     */
    public AsyncWaeHttpClient getPlainClientAlt() {
        if (plainClientAlt == null)
            plainClientAlt = new AsyncWaeHttpClient();
        return plainClientAlt;
    }

    /**
     * 重置 PlainClientAlt.
     */
    public void resetPlainClientAlt() {
        plainClientAlt = new AsyncWaeHttpClient();
    }

    /**
     * 创建 HTTP Client, 并读取账号中的代理配置(读取后未应用到 Client).
     */
    private AsyncWaeHttpClient createProxiedClient() {
        AsyncWaeHttpClient client = new AsyncWaeHttpClient();
        Map<String, String> account = new SystemAccountManager().getAccountInfo(5);

        // A null or empty account skips all proxy fields.
        if (account != null && !account.isEmpty()) {
            String proxyDomain = account.get("proxy_domain");
            int proxyPort = 0;
            try {
                // Integer.parseInt throws NumberFormatException for a missing (null) value as well
                // as for non-numeric text. In both cases proxyPort stays 0.
                proxyPort = Integer.parseInt(account.get("proxy_port"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String proxyUsername = account.get("proxy_username");
            String proxyPassword = account.get("proxy_password");
        }

        return client;
    }
}
