/*
 * Lazily builds one OkHttp client shared by all callers. It keeps cookies only from the server
 * that set them, has 30-second connect, read and write timeouts, and follows redirects, including
 * those between HTTP and HTTPS.
 */
package app.downloader.impl;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

public class HttpClientProvider
{
    private static volatile OkHttpClient httpClient = null;

    public static synchronized OkHttpClient getHttpClient()
    {
        if (httpClient == null) {
            // A process-wide system property, set before the first client is built.
            System.setProperty("http.maxConnections", String.valueOf(8));

            OkHttpClient client = new OkHttpClient();
            final CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            client.setCookieHandler(cookieManager);
            client.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
            client.setReadTimeout(30000L, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(30000L, TimeUnit.MILLISECONDS);

            client.setFollowRedirects(true);
            client.setFollowSslRedirects(true);

            httpClient = client;
        }

        return httpClient;
    }

}
