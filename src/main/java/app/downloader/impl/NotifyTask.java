/*
 * Runnable carrying one DownloadInfo to the notifier's update, so updates run on
 * DownloadNotifier's single-thread executor.
 */
package app.downloader.impl;

class NotifyTask implements Runnable {
    final msa.app.downloader.DownloadInfo task;
    final DownloadNotifier notifier;

    NotifyTask(DownloadNotifier notifier, msa.app.downloader.DownloadInfo task) {
        this.notifier = notifier;
        this.task = task;
    }

    @Override
    public void run() {
        notifier.update(this.task);
    }
}
