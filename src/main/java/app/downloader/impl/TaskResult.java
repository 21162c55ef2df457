/*
 * Outcome that DownloadWorker stores from downloadItem: Skipped or Done.
 */
package app.downloader.impl;

enum TaskResult {
    Skipped,
    Done
}
