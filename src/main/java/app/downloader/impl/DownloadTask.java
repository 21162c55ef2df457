/*
 * One download's description: tag, source URL, destination and a mutable title, plus fields for
 * byte counts, buffer size, timeouts and retry counts.
 */
package app.downloader.impl;

public class DownloadTask {
    public final String url;

    public final String tag;
    public final String destination;
    private String title;
    public long lastUpdate = -1;
    public long downloadedBytes;
    public long totalBytes;
    public int bufferSize;
    public int connectTimeout;
    public int readTimeout;
    public int retryCount;
    public int maxRetries;

    /**
     * nextInt's bound is exclusive, so jitter is fixed per task in the range 0 to 1000 inclusive.
     */
    public int jitter = msa.app.downloader.DownloaderHelpers.random.nextInt(1001);

    public DownloadTask(String tag, String url, String title, String destination) {
        this.url = url;
        this.tag = tag;
        this.title = title;
        this.destination = destination;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String fileName;
}
