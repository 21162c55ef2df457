/*
 * Callable that runs one download through the service, then hands its slot to the next queued
 * worker, or asks the service to finish when none is queued.
 */
package app.downloader.impl;

import java.util.concurrent.Callable;

public class DownloadWorker implements Callable {
    final DownloaderService service;
    DownloadStore task;
    String key;
    protected volatile boolean finished;
    TaskResult state;

    @Override
    public Object call() {
        return runTask();
    }

    public DownloadWorker(DownloaderService service, DownloadStore task, String key) {
        this.service = service;
        this.task = task;
        this.key = key;
    }

    public final DownloadWorker runTask() {
        try {
            // Exceptions are printed, not thrown, so the count and queue steps below always run,
            // and state keeps its prior value.
            state = service.downloadItem(task, key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // this download no longer counts as active
        service.activeCount.decrementAndGet();

        // get next task in queue
        DownloadWorker queuedTask = (DownloadWorker) service.taskQueue.poll();
        if (queuedTask != null) {
            // start the next queued task
            service.submitTask(queuedTask);
        } else {
            // download queue is empty
            service.finishIfIdle();
        }

        // Volatile and set last, so a thread that sees true knows the successor was submitted or
        // the idle check ran.
        finished = true;
        return this;
    }
}
