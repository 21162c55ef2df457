/*
 * DownloadException subtype that adds only its own owner field, holding the same downloader as the
 * parent's.
 */
package app.downloader.impl;

class FileException extends DownloadException {
    final ItemDownloader owner;

    public FileException(ItemDownloader owner, int code, String messageText) {
        super(owner, code, messageText);
        this.owner = owner;
    }
}
