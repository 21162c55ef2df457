/*
 * Opens an InputStream for a URL by trying three ways in turn: OkHttp, then URL.openStream, then
 * an HttpURLConnection with explicit headers. Each helper catches its own errors and returns null.
 * fetchStream moves to the next way only while the result is still null. If all three fail, the
 * caller receives null. A returned stream is open, and the caller is responsible for closing it.
 */
package msa.apps.podcastplayer.util;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetch the content of an url as an input stream.
 */
public class StreamFetcher {

    /**
     * Get the inputstream opened from the given url.
     *
     * @param url String
     * @return InputStream the open stream.
     */
    public static InputStream fetchStream(String url) {
        InputStream inputStream = null;
        try {
            inputStream = fetchWithLibrary(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (inputStream == null) {
            try {
                inputStream = fetchWithUrl(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (inputStream == null) {
            try {
                inputStream = fetchWithHttpConnection(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return inputStream;
    }

    private static InputStream fetchWithLibrary(String urlString) {
        InputStream inputStream = null;
        try {
            final Request request = new Request.Builder().url(new URL(urlString)).build();
            final Response response = new OkHttpClient().newCall(request).execute();
            // A non-success HTTP status returns null, so fetchStream falls back to the next way
            // instead of reading an error body.
            if (!response.isSuccessful()) {
                DebugLog.error("Error " + response.code() + " while retrieving xmlUrl from " + urlString);
            } else {
                // The body stream stays tied to the open response until the caller closes it.
                inputStream = response.body().byteStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return inputStream;
    }

    private static InputStream fetchWithUrl(String urlString) {
        InputStream inputStream = null;
        try {
            final URL url = new URL(urlString);
            // openStream follows the URL's own protocol handler and sets no request headers.
            inputStream = url.openStream();
        } catch (Exception ex) {
            Log.d("FetchData", "fetchXMLURLConnection xmlurl failed: " + urlString);
            ex.printStackTrace();
        }
        return inputStream;
    }

    private static InputStream fetchWithHttpConnection(String urlString) {
        InputStream streamPlayList = null;
        try {
            URLConnection urlConn = null;
            URL url = null;
            url = new URL(urlString);
            urlConn = url.openConnection();
            // A URL that is not HTTP or HTTPS makes this cast throw, which the catch turns into a
            // null result.
            final HttpURLConnection httpConn = (HttpURLConnection) urlConn;
            // This last way sends explicit User-Agent and Accept headers, unlike the two before
            // it.
            httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible )");
            httpConn.setRequestProperty("Accept", "*/*");
            httpConn.connect();
            streamPlayList = httpConn.getInputStream();
        } catch (Exception e) {
            Log.d("FetchData", "fetchXMLURLConnectionEx xmlurl failed: " + urlString);
            e.printStackTrace();
        }
        return streamPlayList;
    }

}
