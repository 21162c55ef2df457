package app.downloader.impl;

import com.b.a.ai;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

/**
 * One shared client, built on first request under the class lock.
 */
public class HttpClientProvider
{
    private static volatile ai httpClient = null;

    public static synchronized ai getHttpClient()
    {
        if (httpClient == null) {
            // JVM-wide property read by the platform HTTP connection pool, here allowing 8 pooled
            // connections.
            System.setProperty("http.maxConnections", String.valueOf(8));

            ai client = new ai();
            final CookieManager cookieManager = new CookieManager();
            // Cookies are kept only for the server that set them.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            client.a(cookieManager);
            client.a(30000L, TimeUnit.MILLISECONDS);
            client.b(30000L, TimeUnit.MILLISECONDS);
            client.c(30000L, TimeUnit.MILLISECONDS);

            client.b(true);
            client.a(true);

            httpClient = client;
        }

        return httpClient;
    }

}
