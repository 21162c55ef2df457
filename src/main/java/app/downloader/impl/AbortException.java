/*
 * Throwable marking an aborted download, carrying the downloader that raised it.
 */
package app.downloader.impl;

class AbortException extends Throwable {
    final ItemDownloader owner;

    AbortException(ItemDownloader owner) {
        this.owner = owner;
    }
}
