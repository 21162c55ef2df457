/*
 * Per-download output state: an open stream, target path and title, plus flags for closing,
 * finishing and cancelling, and counters for progress and mode.
 */
package app.downloader.impl;

import java.io.FileOutputStream;

class DownloadFileHandle {
    public FileOutputStream stream;
    public String path;
    public String title;
    public boolean closed = false;
    public int progress = 0;
    public int mode = 0;
    public boolean finished = false;
    public boolean cancelled = false;

    public DownloadFileHandle(DownloadTask task, DownloaderService service) {
        // mode copies the task's buffer size, and the path comes from
        // DownloaderService.getFilePath on the task URL rather than from its destination.
        mode = task.bufferSize;
        title = task.getTitle();
        path = DownloaderService.getFilePath(task.url);
    }
}
