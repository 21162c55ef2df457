/*
 * Mutable record of one download: url, state, total and downloaded byte counts, etag and
 * destination path, all public fields the constructor sets and anyone may overwrite.
 */
package msa.app.downloader;

public class DownloadInfo {

    public String url;
    public DownloadState state;
    public long totalSize;
    public long downloadedSize;
    public String etag;
    public String destinationPath;

    public DownloadInfo(String url, long totalSize, long downloadedSize, DownloadState state, String etag, String destinationPath) {

        this.url = url;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.state = state;
        this.etag = etag;
        this.destinationPath = destinationPath;
    }
}
