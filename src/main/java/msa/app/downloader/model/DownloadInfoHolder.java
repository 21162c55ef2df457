/*
 * Wraps one DownloadInfo in a final field and returns that same reference.
 */
package msa.app.downloader.model;

import msa.app.downloader.DownloadInfo;

public class DownloadInfoHolder {

    private final DownloadInfo info;

    public DownloadInfoHolder(DownloadInfo info) {
        this.info = info;
    }

    public DownloadInfo getInfo() {
        return info;
    }
}
