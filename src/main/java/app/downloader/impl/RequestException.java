/*
 * DownloadException subtype with constructors for a message alone or with a cause, each storing
 * the owner in its own field too.
 */
package app.downloader.impl;

class RequestException extends DownloadException {
    final ItemDownloader owner;

    public RequestException(ItemDownloader owner, int code, String messageText) {
        super(owner, code, messageText);
        this.owner = owner;
    }

    public RequestException(ItemDownloader owner, int code, String messageText, Throwable cause) {
        super(owner, code, messageText, cause);
        this.owner = owner;
    }
}
