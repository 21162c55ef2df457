/*
 * Delegates hostname checks to the HttpsURLConnection default verifier, which is captured once at
 * class load, so a later change to that default is not seen here.
 */
package app.downloader.impl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier
{
    private static final HostnameVerifier DEFAULT_VERIFIER =
        HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String s, SSLSession sslSession)
    {
        return DEFAULT_VERIFIER.verify(s, sslSession);
    }
}
