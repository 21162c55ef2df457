/*
 * Keeps one ongoing Android notification that lists every download in an active state. enqueue
 * hands each DownloadInfo to a single-thread executor as a NotifyTask, so update and
 * buildNotification run one at a time on that thread. update adds or removes the download in a map
 * keyed by URL, then either cancels the notification when the map is empty or rebuilds it with a
 * count and per-download progress. After close shuts the executor down, enqueue only clears the
 * map and cancels.
 */
package app.downloader.impl;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DownloadNotifier {
    /**
     * String.hashCode is fixed by the language, so the id is the same on each run, and reusing it
     * makes each notify replace the single notification.
     */
    final static int NOTIFICATION_ID =
            "DownloadNotification".hashCode();

    /**
     * Maps URL to DownloadInfo; LinkedHashMap keeps first-insertion order, so putting an active
     * download again keeps its place in the list.
     */
    private final Map pending;
    private final NotificationManager manager;
    private final Context context;
    /**
     * Reused for every build, so earlier settings carry over, and the timestamp is set only once,
     * here.
     */
    private final NotificationCompat.Builder builder;
    /**
     * Passed to setColor on API 21 and later; it is never used as an icon.
     */
    private final int iconResId;
    private final String subtitle;
    private final PendingIntent contentIntent;
    private final ExecutorService executor;
    private Notification notification;

    DownloadNotifier(Context context, CharSequence title, int iconResId, String subtitle, PendingIntent contentIntent) {
        this.pending = new LinkedHashMap();
        this.context = context;
        this.manager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        this.notification = new Notification();
        this.iconResId = iconResId;
        this.subtitle = subtitle;
        this.contentIntent = contentIntent;
        this.builder = new NotificationCompat.Builder(this.context);
        this.builder.setWhen(System.currentTimeMillis());
        executor = Executors.newSingleThreadExecutor();
    }

    public void close() {
        cancel();
        executor.shutdown();
    }

    private boolean isActiveState(msa.app.downloader.DownloadState state) {
        return (state == msa.app.downloader.DownloadState.STATE_DOWNLOADING ||
                state == msa.app.downloader.DownloadState.STATE_FETCHING_URL ||
                state == msa.app.downloader.DownloadState.STATE_CONNECTING);
    }

    public void enqueue(msa.app.downloader.DownloadInfo task) {
        if (executor.isShutdown()) {
            pending.clear();
            cancel();
        } else {
            // Shutdown can happen between the check and execute, so a rejected update just cancels
            // the notification.
            try {
                executor.execute(new NotifyTask(this, task));
            } catch (RejectedExecutionException x) {
                x.printStackTrace();
                cancel();
            }
        }
    }

    /**
     * Example: with two downloads pending, one turns non-active and is removed, leaving one, so
     * the text reads the label then ": 1"; removing the last one cancels.
     */
    final void update(msa.app.downloader.DownloadInfo task) {
        if (isActiveState(task.state)) {
            pending.put(task.url, task);
        } else {
            pending.remove(task.url);
        }
        if (pending.isEmpty()) {
            cancel();
        } else {
            notification = buildNotification(android.R.drawable.stat_sys_download);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification buildNotification(int iId) {
        if (iId != 0) {
            builder.setSmallIcon(iId);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
        }

        final String pendingText = context.getString(msa.app.downloader.DownloadReason.activeDownloadsLabel) + ": " + pending.size();

        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(subtitle);
        builder.setContentText(pendingText);
        // setColor and setVisibility need API 21, and 1 is Notification.VISIBILITY_PUBLIC, which
        // shows the content on the lock screen.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(iconResId).setVisibility(1);
        }

        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        Iterator iterator = pending.keySet().iterator();
        boolean firstLine = true;
        StringBuilder progressText = new StringBuilder();
        while (iterator.hasNext()) {
            String url = (String)iterator.next();
            msa.app.downloader.DownloadInfo info = (msa.app.downloader.DownloadInfo)pending.get(url);
            if (firstLine) {
                firstLine = false;
            } else {
                progressText.append("<br>");
            }
            String destination = info.destinationPath;
            progressText.append("<b>\u2022 ").append(destination).append("</b><br>");

            // An unknown total or a size of -1 shows "--%". Example: 2,500,000 of 10,000,000 bytes
            // gives 25.0, which the int cast truncates to 25.
            if ((info.totalSize > 0) && (-1 != info.downloadedSize)) {
                int percentage = (int)(info.downloadedSize * 100.0D / info.totalSize);
                progressText.append(" ").append(percentage).append("% ");
            } else {
                progressText.append("--%");
            }
            progressText.append(msa.app.downloader.DownloaderHelpers.formatProgress(info.downloadedSize, info.totalSize));
        }
        style.setBigContentTitle(subtitle);
        style.setSummaryText(pendingText);
        style.bigText(Html.fromHtml(progressText.toString()));
        builder.setStyle(style);

        return builder.build();
    }
}
