/*
 * Runs an Android service that works through download tasks from a DownloadStore on a fixed thread
 * pool, holding a wake lock and a Wi-Fi lock from onCreate to onDestroy. Each onStartCommand
 * reloads preferences and applies a resume, delete, pause or redownload request for the UUIDs in
 * the intent. It then queues eligible tasks as DownloadWorkers and submits up to threadCount of
 * them. Tasks store an integer status code in retryCount, which stateFromCode or downloadItem's
 * switch turns into a DownloadState for EventBus events and notifications. finishIfIdle resets
 * leftover downloading items and, when the subclass allows, stops the service once no worker
 * counts as active.
 */
package app.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import msa.app.downloader.DownloadInfo;
import msa.app.downloader.DownloadState;
import msa.app.downloader.DownloadStates;
import msa.app.downloader.DownloaderHelpers;
import msa.app.downloader.WifiAccessType;
import msa.app.downloader.model.DownloadInfoHolder;
import msa.app.downloader.model.PlaceholderModel;
import msa.app.downloader.model.ResourceRecord;
import msa.app.downloader.model.ResourceSpec;
import msa.app.downloader.model.StringList;

/**
 * Subclasses supply the notification id, the channel id and the stop-when-idle decision;
 * everything else lives here, including settings kept in static fields shared by all instances.
 */
public abstract class DownloaderService extends Service {

    /**
     * Static flag that other code reads through isDownloading; onCreate sets it true and onDestroy
     * sets it false, with both accessors synchronized on the class.
     */
    private static boolean downloading;
    /**
     * Worker limit per start pass: onCreate sets it to the processor count or to 1, and
     * startPendingDownloads stops submitting once that many workers went out in one call.
     */
    private static int threadCount = 1;
    /**
     * Base directory joined with file names in getFilePath; it starts without a trailing
     * separator, which getFilePath handles.
     */
    protected static String storageDirectory = Environment.getExternalStorageDirectory().toString();
    protected static boolean chargingOnly = false;
    /**
     * Quota in bytes; it is 1 GiB until loadSettings replaces it with the preference value.
     */
    private static long storageQuota = 1024L * 1024L * 1024L;
    private static boolean stopOnQuotaReached = false;
    /**
     * Both locks are created lazily by getWifiLock and getWakeLock and shared across service
     * instances.
     */
    private static WifiManager.WifiLock wifiLock = null;
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Holds DownloadWorkers waiting for a free slot; workers beyond threadCount stay here after
     * startPendingDownloads returns.
     */
    BlockingQueue taskQueue;
    NetworkState networkState;
    /**
     * Count of workers submitted and treated as active; submitTask increments it, and finishIfIdle
     * acts only when it is zero or below.
     */
    AtomicInteger activeCount;
    private CompletionService completionService;
    private ExecutorService executor;
    /**
     * Static synchronized list that containsUuid and forgetUuid query and prune, each also locking
     * the class.
     */
    private static final List activeUuids = Collections.synchronizedList(new LinkedList());
    private PendingIntent contentIntent;
    private DownloadNotifier notifier;
    private BroadcastReceiver connectivityReceiver;

    public DownloaderService() {
    }

    /**
     * Returns one lazily created lock shared by all instances; with reference counting off, a
     * single release frees it however many acquire calls came before.
     */
    private static synchronized WifiManager.WifiLock getWifiLock(Context context) {
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "msa.apps.DownloaderService.wifilock");
            wifiLock.setReferenceCounted(false);
        }

        return wifiLock;
    }

    /**
     * Same lazy, non-reference-counted pattern as getWifiLock, for a partial wake lock that keeps
     * the CPU running.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "msa.apps.DownloaderService.wakelock");
            wakeLock.setReferenceCounted(false);
        }

        return wakeLock;
    }

    /**
     * Each lock is taken in its own try block, so a failure getting or acquiring one still lets
     * the other be acquired; isHeld avoids acquiring twice.
     */
    private void acquireLocks() {
        Context context = getApplicationContext();

        try {
            PowerManager.WakeLock wakeLock = getWakeLock(context);
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WifiManager.WifiLock wifiLock = getWifiLock(context);
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors acquireLocks: each lock is released only if held, and a failure on one does not skip
     * the other.
     */
    private void releaseLocks() {
        Context context = getApplicationContext();

        try {
            PowerManager.WakeLock wakeLock = getWakeLock(context);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WifiManager.WifiLock wifiLock = getWifiLock(context);
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients drive the service through start intents and EventBus
        // events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Locks are taken first and held until onDestroy releases them.
        acquireLocks();

        try {
            int cores = Runtime.getRuntime().availableProcessors();
            // Starts with one worker per processor; the preference check below may cut this to 1.
            threadCount = cores;

            ApplicationInfo info = getApplicationInfo();
            PackageManager packageManager = getPackageManager();
            CharSequence name = packageManager.getApplicationLabel(info);
            int notifyId = getNotificationId();

            // The notifier is created inside the try, so it stays null if reading the app label or
            // ids throws; this is why onDestroy, pauseItems and finishIfIdle test it.
            notifier = new DownloadNotifier(this, name, notifyId, getChannelId(), this.contentIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Multithreading defaults to off below KitKat and to on from KitKat up, and turning the
        // preference off forces one thread; for example, 4 cores with the preference unset on a
        // newer device keeps threadCount at 4.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!preferences.getBoolean("multithreadDownload", false)) {
                threadCount = 1;
            }
        } else {
            if (!preferences.getBoolean("multithreadDownload", true)) {
                threadCount = 1;
            }
        }

        // loadSettings fills the static network, SSID, charging and quota settings that
        // NetworkState and the workers read.
        setDownloading(true);
        loadSettings();

        networkState = new NetworkState(getApplicationContext());
        // Connectivity and Wi-Fi state broadcasts go to RestartReceiver; the null check keeps it
        // from being registered twice, and onDestroy unregisters it.
        if (connectivityReceiver == null) {
            connectivityReceiver = new RestartReceiver(this, this);
            final IntentFilter filter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter1.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(connectivityReceiver, filter1);
        }

        // Registering subscribes onEventBackgroundThread to StringList events; onDestroy must
        // unregister to match.
        de.greenrobot.event.EventBus.getDefault().register(this);
        taskQueue = new LinkedBlockingQueue();
        // The pool size is fixed here, so threadCount must be settled before this line; a later
        // change to the preference only takes effect when the service is created again.
        executor = Executors.newFixedThreadPool(threadCount);
        completionService = new ExecutorCompletionService(executor);
        activeCount = new AtomicInteger(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Settings reload on every start command, so preference changes apply to the next pass
        // without recreating the service.
        loadSettings();

        DownloaderHelpers.resetReservedSpace();

        // With START_STICKY the system may restart the service with a null intent; then no request
        // is applied and only pending downloads start.
        if (intent != null) {
            String action = intent.getAction();
            try {
                // Actions compare without regard to case, and each expects the UUIDs as a string
                // array extra; a missing extra skips the request.
                if ("msa_downloader_request_resume".equalsIgnoreCase(action)) {
                    final String[] uuids = intent.getStringArrayExtra("msa_downloader_extra_uuid");
                    if (uuids != null) {
                        resumeItems(uuids);
                    }
                } else if ("msa_downloader_request_delete".equalsIgnoreCase(action)) {
                    final String[] uuids = intent.getStringArrayExtra("msa_downloader_extra_uuid");
                    if (uuids != null) {
                        deleteItems(uuids);
                    }
                } else if ("msa_downloader_request_pause".equalsIgnoreCase(action)) {
                    final String[] uuids = intent.getStringArrayExtra("msa_downloader_extra_uuid");
                    if (uuids != null) {
                        pauseItems(uuids);
                    }
                } else if ("msa_downloader_request_redownload".equalsIgnoreCase(action)) {
                    final String[] uuids = intent.getStringArrayExtra("msa_downloader_extra_uuid");
                    if (uuids != null) {
                        redownloadItems(uuids);
                    }
                }
            } catch (Exception ex) {
                // A failing request is only logged, so startPendingDownloads still runs.
                ex.printStackTrace();
            }
        }

        startPendingDownloads();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown undoes onCreate: receiver and EventBus registration, notification, executor,
        // downloading flag and locks.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (notifier != null) {
            notifier.cancel();
            notifier.close();
        }

        if (executor != null) {
            // shutdown refuses new submissions but lets workers already running finish.
            executor.shutdown();
        }

        setDownloading(false);
        releaseLocks();

        super.onDestroy();
    }

    public static synchronized void forgetUuid(String uuid) {
        activeUuids.remove(uuid);
    }

    public static synchronized boolean containsUuid(String uuid) {
        return activeUuids.contains(uuid);
    }

    /**
     * Writes preferences into static fields and into NetworkState's static settings, so every
     * instance and every NetworkState object sees the same values.
     */
    private void loadSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        chargingOnly = preferences.getBoolean("downloadOnChargingOnly", false);

        // Wi-Fi-only mode is the default when the preference is absent.
        if (preferences.getBoolean("downloadWIFIOnly", true)) {
            NetworkState.setNetworkMode(NetworkState.NETWORKSTATUS_WIFIONLY);
        } else {
            NetworkState.setNetworkMode(NetworkState.NETWORKSTATUS_WIFIORMOBILE);
        }

        // The SSID policy code defaults to 0 and the SSID set to empty; NetworkState lets any
        // known SSID through when the set is empty.
        NetworkState.setSsidPolicy(WifiAccessType.fromCode(preferences.getInt(WifiAccessType.wifiAccessingTypeKey, 0)));

        NetworkState.setAllowedSsids(preferences.getStringSet(WifiAccessType.selectedWifiListKey, new HashSet<>()));

        preferences.getString("downloadLocation", Environment.getExternalStorageDirectory().getAbsolutePath());

        // The preference holds GiB as a float, default 5: 5 becomes 5 × 1024³ = 5368709120 bytes,
        // and 0.5 becomes 536870912.
        storageQuota = (long)(preferences.getFloat("downloadStorageQuota", 5L) * 1024.0F * 1024.0F * 1024.0F);
        try {
            // Only a value that parses to 1 turns on stop-on-quota, and any other number turns it
            // off; a non-numeric value throws and leaves the previous setting unchanged.
            String storageQuotaReachedString = preferences.getString("whenStorageQuotaReached", "0");
            int storageQuotaReachedInt = Integer.parseInt(storageQuotaReachedString);
            stopOnQuotaReached = storageQuotaReachedInt == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postStatusEvent() {
        // finishIfIdle posts this event just before stopping the service.
        de.greenrobot.event.EventBus.getDefault().post(new PlaceholderModel());
    }

    /**
     * Hook for subclasses, called from downloadItem after each run with the task's resulting
     * state; it does nothing by default.
     */
    protected void onDownloadStateChanged(DownloadInfo info) {
    }

    private void postItemEvent(DownloadInfo downloadInfo) {
        de.greenrobot.event.EventBus.getDefault().post(new DownloadInfoHolder(downloadInfo));
    }

    /**
     * Reads the stored task, then posts it to EventBus subscribers and queues it on the notifier;
     * unknown UUIDs are ignored.
     */
    public void refreshItem(String uuid) {
        DownloadInfo downloadInfo = getItem(uuid);
        if (downloadInfo != null) {
            postItemEvent(downloadInfo);
            notifier.enqueue(downloadInfo);
        }
    }

    public void postStartEvent(final String uuid, final int totalCount, final String itemName, final long originalSize) {
        de.greenrobot.event.EventBus.getDefault().post(new ResourceSpec(uuid, totalCount, itemName, originalSize));
    }

    public void postFinishEvent(final String uuid, final int totalCount, final String itemName, final long originalSize) {
        de.greenrobot.event.EventBus.getDefault().post(new ResourceRecord(uuid, totalCount, itemName, originalSize));
    }

    public void setContentIntent(PendingIntent intent) {
        contentIntent = intent;
    }

    public static synchronized boolean isDownloading() {
        return downloading;
    }

    private static synchronized void setDownloading(boolean downloading) {
        DownloaderService.downloading = downloading;
    }

    public long getStorageQuota() {
        return storageQuota;
    }

    public boolean isStopOnQuotaReached() {
        return stopOnQuotaReached;
    }

    public boolean isChargingOnly() {
        return chargingOnly;
    }

    /**
     * Returns NetworkState.getStatus, computed from the state stored by the last
     * refreshNetworkState call, which downloadItem makes before each run.
     */
    public int getNetworkStatus() {
        return networkState.getStatus();
    }

    /**
     * EventBus calls this on a background thread for each posted StringList, so the thread that
     * posted the event does not wait for the pause to finish.
     */
    public void onEventBackgroundThread(StringList event) {
        if (event != null) {
            String[] uuids = event.getValues();
            if (uuids != null) {
                pauseItems(uuids);
            }
        }
    }

    /**
     * Only tasks whose code DownloadStates does not treat as final move to code 193, which
     * stateFromCode reports as STATE_PAUSED_BY_REQUEST; finished tasks keep their code.
     */
    private void pauseItems(String[] uuids) {
        DownloadStore store = DownloadStore.getInstance(this);

        DownloadTask[] tasks = store.getByUuids(uuids);
        if (tasks != null) {
            ArrayList list = new ArrayList(tasks.length);
            for (DownloadTask task : tasks) {
                if (!DownloadStates.isFinal(task.retryCount)) {
                    list.add(task.tag);
                }
            }

            if (!list.isEmpty()) {
                // One bulk update for all selected tasks, then one refresh per task so listeners
                // and the notifier see the paused state.
                store.setControlAndStatusAll(list, 1, 193);

                for (Object uuid : list) {
                    refreshItem((String) uuid);
                }
            }

            // The notification is cancelled whenever the lookup returned tasks, even if none
            // needed pausing.
            if (notifier != null) {
                notifier.cancel();
            }
        }
    }

    /**
     * Inactive tasks get code 190, which maps to STATE_IDLE, and connectTimeout 0.
     * startPendingDownloads only queues tasks with connectTimeout below 5, so this reset makes a
     * task that had reached that limit eligible again. Tasks still active are left alone.
     */
    public void resumeItems(String... uuids) {
        if (uuids != null) {
            DownloadStore store = DownloadStore.getInstance(this);
            for (String anUuid : uuids) {
                DownloadTask task = store.getByUuid(anUuid);
                if (task != null) {
                    if (!DownloadStates.isActive(task.retryCount)) {
                        task.maxRetries = 0;
                        task.retryCount = 190;
                        task.connectTimeout = 0;
                        store.save(task);
                        refreshItem(anUuid);
                    }
                } else {
                    Logger.error("Item not found for uuid " + anUuid);
                }
            }
        }
    }

    /**
     * Removes each known task and its file; a task not yet final first goes through cancelItem,
     * which marks it with code 490 before the row is deleted.
     */
    public void deleteItems(String... uuids) {
        if (uuids != null) {
            DownloadStore store = DownloadStore.getInstance(this);
            for (String anUuid : uuids) {
                DownloadTask task = store.getByUuid(anUuid);
                if (task != null) {
                    if (!DownloadStates.isFinal(task.retryCount)) {
                        cancelItem(anUuid, true);
                    }

                    store.deleteByUuid(anUuid);
                    DownloaderHelpers.deleteFile(getFilePath(task.url));
                }
            }
        }
    }

    /**
     * Marks a non-final task with code 490 (STATE_FAILED_CANCELED). When deleteData is set, it
     * also removes the row and the file whose path getFilePath builds from task.url.
     */
    private void cancelItem(String uuid, boolean deleteData) {
        DownloadStore store = DownloadStore.getInstance(this);
        DownloadTask task = store.getByUuid(uuid);
        if (task != null) {
            if (!DownloadStates.isFinal(task.retryCount)) {
                store.setControlAndStatus(uuid, 1, 490);
            }

            if (deleteData) {
                store.deleteByUuid(uuid);
                DownloaderHelpers.deleteFile(getFilePath(task.url));
            }
        }
    }

    /**
     * Puts each found task back to code 0 and connectTimeout 0 so that startPendingDownloads
     * queues it again; code 0 has no case in stateFromCode, so the refreshed item reports
     * STATE_UNKNOW until a worker updates it.
     */
    public void redownloadItems(String... uuids) {
        if (uuids != null) {
            DownloadStore store = DownloadStore.getInstance(this);
            for (String anUuid : uuids) {
                DownloadTask task = store.getByUuid(anUuid);
                if (task != null) {
                    String filePath = getFilePath(task.url);
                    // Stored progress is cleared only when the existing file is not complete, so a
                    // complete file keeps its byte count.
                    if (!DownloaderHelpers.isFileComplete(filePath, 0, true)) {
                        task.retryCount = 0;
                        task.downloadedBytes = 0L;
                    }

                    task.retryCount = 0;
                    task.connectTimeout = 0;
                    store.save(task);
                    refreshItem(anUuid);
                } else {
                    Logger.error("Item not found for uuid " + anUuid);
                }
            }
        }
    }

    /**
     * Queues a worker for each task not at 200 or 192 whose connectTimeout is below 5, then
     * submits from the queue until it is empty or threadCount workers went out in this call.
     * Example: threadCount 2 with five eligible tasks submits two and leaves three queued; with no
     * eligible task the loop exits at once and finishIfIdle decides whether to stop.
     */
    private void startPendingDownloads() {
        DownloadStore store = DownloadStore.getInstance(this);
        DownloadTask[] tasks = store.getAll();
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task.retryCount != 200 && task.retryCount != 192 && task.connectTimeout < 5) {
                    taskQueue.offer(new DownloadWorker(this, store, task.tag));
                }
            }

            int workerCount = 0;
            while (true) {
                DownloadWorker worker = (DownloadWorker) taskQueue.poll();
                if (worker == null) {
                    break;
                }
                submitTask(worker);
                ++workerCount;
                // all worker slots are busy, the service stays running
                if (workerCount >= threadCount) {
                    return;
                }
            }

            // Reached only when the queue drained before the limit; finishIfIdle then does nothing
            // while any submitted worker is still counted as active.
            finishIfIdle();
        } else {
            finishIfIdle();
        }
    }

    void submitTask(DownloadWorker worker) {
        // The counter rises before submission, so finishIfIdle never sees zero while a
        // just-submitted worker has yet to start.
        activeCount.incrementAndGet();
        completionService.submit(worker);
    }

    /**
     * Acts only when no worker counts as active: items still at 192 go back to 190, the
     * notification is cleared, and the service stops if the subclass asks for it.
     */
    final void finishIfIdle() {
        if (activeCount.get() <= 0) {
            try {
                // Failures here are only logged, so clearing the notification and the stop check
                // still run.
                resetDownloadingItems();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (notifier != null) {
                notifier.cancel();
            }

            if (shouldStopWhenIdle()) {
                postStatusEvent();
                stopSelf();
            }
        }
    }

    /**
     * Runs one task and reports the resulting code as a DownloadState through
     * onDownloadStateChanged. A missing task returns Done, and a task already at 192 returns
     * Skipped. A task at 200 is not run again and reports STATE_COMPLETED.
     */
    TaskResult downloadItem(DownloadStore store, String uuid) {
        DownloadTask task = store.getByUuid(uuid);
        if (task == null) {
            return TaskResult.Done;
        }

        if (task.retryCount == 192) {
            return TaskResult.Skipped;
        }

        if (task.retryCount != 200) {
            // The network state is refreshed before each run, so NetworkState's stored fields are
            // current while the downloader works.
            networkState.refreshNetworkState();
            ItemDownloader downloader = new ItemDownloader(task, this);
            downloader.run();
            // The reload picks up the code and byte count the downloader stored, which the switch
            // below reads.
            store.reload(task);
        }

        DownloadState status = DownloadState.STATE_UNKNOW;

        // Codes with no case here take the stateFromCode mapping.
        switch (task.retryCount) {
            case 200: {
                status = DownloadState.STATE_COMPLETED;
                break;
            }

            // Here 198 reports STATE_PAUSED_BY_REQUEST, while stateFromCode gives
            // STATE_PAUSED_NEED_BATTERY_CHARGING for the same code.
            case 193:
            case 198: {
                status = DownloadState.STATE_PAUSED_BY_REQUEST;
                break;
            }

            case 199: {
                status = DownloadState.STATE_PAUSED_NEED_BATTERY_CHARGING;
                break;
            }

            case 196:
            case 197: {
                status = networkState.isWifiEnabled() ? DownloadState.STATE_PAUSED_NEED_CELLULAR_PERMISSION : DownloadState.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION;
                break;
            }

            case 195: {
                status = DownloadState.STATE_PAUSED_NETWORK_UNAVAILABLE;
                break;
            }

            case 194: {
                status = DownloadState.STATE_PAUSED_WAITING_TO_RETRY;
                break;
            }

            case 487: {
                status = DownloadState.STATE_PAUSED_NETWORK_SETUP_FAILURE;
                // Code 487 also zeroes the stored byte count, so the item's saved progress starts
                // over.
                task.downloadedBytes = 0L;
                store.save(task);
                break;
            }

            case 489: {
                status = DownloadState.STATE_FAILED;
                break;
            }

            case 498: {
                status = DownloadState.STATE_FAILED_SDCARD_FULL;
                break;
            }

            case 499: {
                status = DownloadState.STATE_PAUSED_SDCARD_UNAVAILABLE;
                break;
            }

            case 490: {
                status = DownloadState.STATE_FAILED_CANCELED;
                break;
            }

            case 401:
            case 403:
            case 404: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            default: {
                status = stateFromCode(task.retryCount);
            }
        }

        // Any exception from building the info or from the subclass hook is logged, and the method
        // still returns Done.
        try {
            long changedAt = task.lastUpdate;
            long totalBytes = task.downloadedBytes;
            String url = task.url;
            String path = task.destination;
            DownloadInfo downloadInfo = new DownloadInfo(task.tag, changedAt, totalBytes, status, url, path);
            onDownloadStateChanged(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TaskResult.Done;
    }

    /**
     * Joins the download directory and the given name with exactly one separator: "/sdcard" or
     * "/sdcard/" with "a.bin" both give "/sdcard/a.bin".
     */
    public static String getFilePath(String destPath) {
        String path = getDownloadDirectory();
        return path.endsWith(File.separator) ? path + destPath : path + File.separator + destPath;
    }

    public static String getDownloadDirectory() {
        return getStoragePath();
    }

    private static String getStoragePath() {
        // Falls back to the external storage root, with a trailing separator, when no directory is
        // set.
        if (storageDirectory == null) {
            storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        return storageDirectory;
    }

    public static void setStorageDirectory(String directory) {
        if (directory != null) {
            storageDirectory = directory;
        }
    }

    /**
     * Checks in a fixed order and throws the first failing code: 499 if storage is not mounted,
     * 488 if the file exists, and 498 if usable space is below originalSize (for example, 100 MB
     * free for a 200 MB item). An IllegalArgumentException from the space lookup skips only the
     * space check, and the path is still returned.
     */
    public String prepareDestination(String itemName, long originalSize) throws ServiceException {
        String savePath = getFilePath(itemName);
        File file = new File(savePath);
        if (!DownloaderHelpers.isStorageMounted(savePath)) {
            Logger.debug("External media not mounted: " + savePath);
            throw new ServiceException(499, "external media is not yet mounted");
        }

        if (file.exists()) {
            Logger.debug("File already exists: " + savePath);
            throw new ServiceException(488, "requested destination file already exists");
        }

        try {
            long availableSpace = DownloaderHelpers.getUsableSpace2(savePath);
            if (availableSpace < originalSize) {
                Logger.debug("Insufficient space on external storage");
                throw new ServiceException(498, "insufficient space on external storage");
            }
        } catch (IllegalArgumentException iae) {
            // continue
        }

        return savePath;
    }

    /**
     * Moves every task still at 192 (STATE_DOWNLOADING) to 190 (STATE_IDLE). startPendingDownloads
     * skips 192, so this lets those tasks be queued again on the next start command.
     */
    private void resetDownloadingItems() {
        DownloadStore store = DownloadStore.getInstance(this);
        DownloadTask[] tasks = store.getAll();
        if (tasks != null) {
            ArrayList pendingTasks = new ArrayList();
            for (DownloadTask task : tasks) {
                if (task.retryCount == 192) {
                    pendingTasks.add(task.tag);
                }
            }

            if (!pendingTasks.isEmpty()) {
                store.setStatusAll(pendingTasks, 190);

                for (Object uuid : pendingTasks) {
                    refreshItem((String) uuid);
                }

                if (notifier != null) {
                    notifier.cancel();
                }
            }
        }
    }

    /**
     * Builds the info with stateFromCode, so an item refreshed here can report a different state
     * than downloadItem's switch for the same code, such as 198.
     */
    private DownloadInfo getItem(String uuid) {
        DownloadStore store = DownloadStore.getInstance(this);
        DownloadTask task = store.getByUuid(uuid);
        if (task == null) {
            return null;
        }

        long changedAt = task.lastUpdate;
        long totalBytes = task.downloadedBytes;
        DownloadState status = stateFromCode(task.retryCount);
        String url = task.url;
        String path = task.destination;

        return new DownloadInfo(task.tag, changedAt, totalBytes, status, url, path);
    }

    /**
     * Maps a stored status code to a DownloadState; codes not listed give STATE_UNKNOW. For 196 and
     * 197, the result depends on whether Wi-Fi is enabled at the moment of the call.
     */
    protected DownloadState stateFromCode(int state) {
        DownloadState status;
        switch (state) {
            case 401: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            case 403: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            case 404: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            case 487: {
                status = DownloadState.STATE_PAUSED_NETWORK_SETUP_FAILURE;
                break;
            }

            case 488: {
                status = DownloadState.STATE_FAILED;
                break;
            }

            case 498: {
                status = DownloadState.STATE_FAILED_SDCARD_FULL;
                break;
            }

            case 499: {
                status = DownloadState.STATE_PAUSED_SDCARD_UNAVAILABLE;
                break;
            }

            case 193: {
                status = DownloadState.STATE_PAUSED_BY_REQUEST;
                break;
            }

            case 490: {
                status = DownloadState.STATE_FAILED_CANCELED;
                break;
            }

            case 196:
            case 197: {
                // Needs networkState, created in onCreate, to choose between the two
                // cellular-permission states.
                status = networkState.isWifiEnabled() ? DownloadState.STATE_PAUSED_NEED_CELLULAR_PERMISSION : DownloadState.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION;
                break;
            }

            case 195: {
                status = DownloadState.STATE_PAUSED_NETWORK_UNAVAILABLE;
                break;
            }

            case 194: {
                status = DownloadState.STATE_PAUSED_WAITING_TO_RETRY;
                break;
            }

            case 198:
            case 199: {
                status = DownloadState.STATE_PAUSED_NEED_BATTERY_CHARGING;
                break;
            }

            case 190: {
                status = DownloadState.STATE_IDLE;
                break;
            }

            case 489: {
                status = DownloadState.STATE_FAILED;
                break;
            }

            case 492: {
                status = DownloadState.STATE_FAILED;
                break;
            }

            case 200: {
                status = DownloadState.STATE_COMPLETED;
                break;
            }

            case 192: {
                status = DownloadState.STATE_DOWNLOADING;
                break;
            }

            case 491: {
                status = DownloadState.STATE_FAILED;
                break;
            }

            case 493: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            case 494: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            case 495: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            case 496: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            case 497: {
                status = DownloadState.STATE_FAILED_FETCHING_URL;
                break;
            }

            default: {
                status = DownloadState.STATE_UNKNOW;
            }
        }

        return status;
    }

    /**
     * Used once in onCreate to build the notifier.
     */
    public abstract int getNotificationId();

    public abstract String getChannelId();

    /**
     * Checked by finishIfIdle; returning false keeps the service running while idle.
     */
    protected abstract boolean shouldStopWhenIdle();
}
