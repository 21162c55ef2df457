/*
 * DownloadException subtype that only repeats the owner in its own field, passing the code and
 * message to the parent.
 */
package app.downloader.impl;

class ServerException extends DownloadException {
    final ItemDownloader owner;

    public ServerException(ItemDownloader owner, int code, String messageText) {
        super(owner, code, messageText);
        this.owner = owner;
    }
}
