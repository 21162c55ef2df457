/*
 * Throwable for a failed download that records the raising downloader and a numeric code alongside
 * the message and optional cause.
 */
package app.downloader.impl;

class DownloadException extends Throwable {
    final ItemDownloader owner;
    public int code;

    public DownloadException(ItemDownloader owner, int code, String messageText) {
        super(messageText);
        this.owner = owner;
        this.code = code;
    }

    public DownloadException(ItemDownloader owner, int code, String messageText, Throwable cause) {
        super(messageText, cause);
        this.owner = owner;
        this.code = code;
    }
}
