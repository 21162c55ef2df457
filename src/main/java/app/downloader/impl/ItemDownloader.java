/*
 * A download runs in steps. run checks the pause flag and the conditions, marks the row running,
 * then calls transfer until it succeeds, fails with a code other than 194, or uses up its retries.
 * transfer and run share state through fields of the task: retryCount holds the status code,
 * fileName the ETag, lastUpdate the total size and connectTimeout the fail count. Every row write
 * goes through save, which checks the pause flag first. One DownloadFileHandle owns the output
 * stream for the whole run, and close may be called on it more than once.
 */
package app.downloader.impl;

import android.content.ContentValues;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import msa.app.downloader.DownloaderHelpers;

/**
 * Runs one download task: checks the download conditions, fetches the media URL (task title) into
 * the download folder under the task's file name (task url), resuming a partial file, and stores
 * the resulting status code in the task's row. Status codes: 192 running, 194 waiting to retry,
 * 195 no usable network, 196 mobile network not allowed, 199 waiting for charging, 200 done, 401,
 * 403 and 404 as the server sent them, 492 file error, 494 other HTTP code, 498 no space or quota
 * reached, 499 storage not mounted.
 */
class ItemDownloader {
    // attempts within one run after a dropped connection or a server error
    private static final int MAX_RETRIES = 3;
    // minimum time between two progress reports
    private static final long PROGRESS_INTERVAL = 500;

    private final DownloadTask task;
    private final DownloaderService service;
    /**
     * The store is fetched once, in the constructor, and is used for every row read and write in
     * the run.
     */
    private final DownloadStore store;

    ItemDownloader(DownloadTask task, DownloaderService service) {
        this.task = task;
        this.service = service;
        this.store = DownloadStore.getInstance(service);
    }

    /**
     * A pause or cancel from the user (CONTROL 1, or the row deleted) stops the run and leaves the
     * status the service wrote. Codes 194 are retried here first; if they persist the fail count
     * rises, and startPendingDownloads stops queuing the task at 5.
     */
    public void run() {
        // One handle and one TransferState last for all attempts of this run. Retries therefore
        // add up across attempts, and every attempt writes to the same path.
        DownloadFileHandle handle = new DownloadFileHandle(task, service);
        TransferState state = new TransferState();
        try {
            checkControl();
            checkConditions();
            // retryCount carries the status here. 192 marks the row as running before the first
            // request.
            task.retryCount = 192;
            // save checks the pause flag again, so a pause that arrives between the two checks
            // still aborts before anything is written.
            save();
            while (true) {
                try {
                    transfer(handle, state);
                    break;
                } catch (DownloadException e) {
                    // Only 194 is retried. Each one caught raises retries by one until it reaches
                    // MAX_RETRIES, and the next 194 after that goes to the outer handler.
                    if (e.code != 194 || state.retries >= MAX_RETRIES) {
                        throw e;
                    }
                    state.retries++;
                    // The stream of the failed attempt is closed before the wait, so the next
                    // transfer can reopen the path in append mode.
                    close(handle);
                    // The wait grows with each retry. With jitter 250, the first retry sleeps 1250
                    // ms, the second 2250 ms and the third 3250 ms.
                    sleep(state.retries * 1000L + task.jitter);
                    checkControl();
                    // checkConditions reads the network status from the last refresh, so the
                    // refresh has to come first.
                    service.networkState.refreshNetworkState();
                    checkConditions();
                }
            }
            close(handle);
            // finished is set only after the stream is closed.
            handle.finished = true;
            task.retryCount = 200;
            // connectTimeout holds the fail count. A completed download resets it to 0, while each
            // 194 stored by the failure path below raises it by one.
            task.connectTimeout = 0;
            save();
            // The event carries the file path and lastUpdate, which transfer set to the total
            // size.
            service.postStartEvent(task.tag, 200, handle.path, task.lastUpdate);
        } catch (AbortException e) {
            // The abort path does not call save, so the status the service wrote stays in place.
            // Only the byte count is written.
            state.paused = true;
            handle.cancelled = true;
            store.updateCurrentBytes(task);
            service.refreshItem(task.tag);
        } catch (DownloadException e) {
            Logger.debug(e.getMessage());
            task.retryCount = e.code;
            // Codes 195, 196, 199 and the final failure codes leave the fail count as it is.
            if (e.code == 194) {
                task.connectTimeout++;
            }
            // save can abort in its turn if the user paused in the meantime. The failure code is
            // then not written.
            try {
                save();
            } catch (AbortException ae) {
                state.paused = true;
            }
        } finally {
            // After the success path this is a second call, and close does nothing on it because
            // the handle is already marked closed.
            close(handle);
        }
    }

    /**
     * One HTTP request. A partial file is continued with a Range request (If-Range with the stored
     * ETag); a 200 answer to it starts the file over.
     */
    private void transfer(DownloadFileHandle handle, TransferState state) throws DownloadException, AbortException {
        File file = new File(handle.path);
        // If isFileComplete accepts the file at lastUpdate bytes, no request is made and the byte
        // count is set to that size. A lastUpdate of 0 or less always goes to the network.
        if (task.lastUpdate > 0 && DownloaderHelpers.isFileComplete(handle.path, task.lastUpdate, false)) {
            task.downloadedBytes = task.lastUpdate;
            return;
        }
        // The length on disk is the point to resume from. A partial file of 3000 bytes sends Range
        // bytes=3000-.
        long offset = file.exists() ? file.length() : 0;

        Request.Builder builder = new Request.Builder();
        try {
            // OkHttp rejects a malformed URL with IllegalArgumentException, and that becomes the
            // final code 494 instead of a retry.
            builder.url(handle.title);
        } catch (IllegalArgumentException e) {
            throw new RequestException(this, 494, "bad url " + handle.title, e);
        }
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
            if (task.fileName != null) {
                // fileName holds the ETag saved from an earlier response. Sent as If-Range, it
                // makes a changed resource answer 200 with the whole body.
                builder.header("If-Range", task.fileName);
            }
        }

        Response response;
        try {
            response = HttpClientProvider.getHttpClient().newCall(builder.build()).execute();
        } catch (IOException e) {
            // Any I/O failure of the call becomes 194, which run retries.
            throw new RequestException(this, 194, "request failed", e);
        }

        try {
            int code = response.code();
            boolean append = false;
            // A 206 counts as a resume only when a Range was sent. A 206 with offset 0 falls
            // through to the last else and fails with 494.
            if (code == 206 && offset > 0) {
                append = true;
            } else if (code == 200) {
                // A 200 replaces the file: offset 0 leaves append false and makes the byte count
                // start from zero.
                offset = 0;
            } else if (code == 416) {
                // the partial file does not fit the resource: start over
                DownloaderHelpers.deleteFile(handle.path);
                // The partial file is deleted before the retry, so the next attempt finds no file
                // and sends no Range.
                throw new ServerException(this, 194, "range not satisfiable");
            } else if (code >= 500) {
                throw new ServerException(this, 194, "server error " + code);
            } else if (code == 401 || code == 403 || code == 404) {
                // These codes are stored as they came. DownloadStates counts them as final.
                throw new ServerException(this, code, "http error " + code);
            } else {
                throw new ServerException(this, 494, "unhandled http code " + code);
            }

            long length;
            InputStream in;
            try {
                length = response.body().contentLength();
                in = response.body().byteStream();
            } catch (IOException e) {
                throw new RequestException(this, 194, "no response body", e);
            }
            // With 3000 bytes on disk and a Content-Length of 7000, size is 10000. An unknown
            // length (-1) keeps size at -1 until the stream ends.
            state.size = length >= 0 ? offset + length : -1;

            // The destination is prepared only for a new file, using the expected total. The
            // service's code is passed on unchanged in the FileException.
            if (!file.exists()) {
                try {
                    service.prepareDestination(task.url, state.size);
                } catch (ServiceException e) {
                    throw new FileException(this, e.code, e.message);
                }
            }

            String etag = response.header("ETag");
            if (etag != null) {
                // The new ETag goes both into the task in memory and into the ETAG column, ready
                // for the If-Range of a later resume.
                task.fileName = etag;
                ContentValues values = new ContentValues();
                values.put("ETAG", etag);
                store.saveValues(task, values);
            }
            // lastUpdate takes the total size before any byte is written, so the stored row
            // already has a total while progress is reported.
            task.lastUpdate = state.size;
            store.setTotalBytes(task.tag, task.lastUpdate);

            try {
                // append is true only for a 206 resume. In every other case FileOutputStream
                // truncates the file.
                handle.stream = new FileOutputStream(handle.path, append);
                handle.closed = false;
            } catch (FileNotFoundException e) {
                throw new FileException(this, 492, "cannot open " + handle.path);
            }

            task.downloadedBytes = offset;
            byte[] buffer = new byte[8192];
            // lastReport starts at 0, so the first chunk always triggers a report.
            long lastReport = 0;
            while (true) {
                int read;
                try {
                    read = in.read(buffer);
                } catch (IOException e) {
                    throw new RequestException(this, 194, "connection lost", e);
                }
                if (read == -1) {
                    break;
                }
                // The check runs before the write. When it reports the quota reached, that chunk
                // is not written.
                if (service.isStopOnQuotaReached() && DownloaderHelpers.reserveAndCheckQuotaReached(read, service.getStorageQuota(), true)) {
                    throw new FileException(this, 498, "storage quota reached");
                }
                try {
                    handle.stream.write(buffer, 0, read);
                } catch (IOException e) {
                    throw new FileException(this, 492, "cannot write " + handle.path);
                }
                task.downloadedBytes += read;

                long now = System.currentTimeMillis();
                // The byte count, the pause check and the UI refresh run at most once every 500
                // ms. A pause is therefore noticed at the first chunk after that interval.
                if (now - lastReport >= PROGRESS_INTERVAL) {
                    lastReport = now;
                    store.updateCurrentBytes(task);
                    checkControl();
                    if (state.size > 0) {
                        // progress is in tenths of a percent: 2500 of 10000 bytes gives 250.
                        handle.progress = (int) (task.downloadedBytes * 1000 / state.size);
                    }
                    service.refreshItem(task.tag);
                }
            }

            // With no known length, the number of bytes received becomes the total.
            if (state.size < 0) {
                task.lastUpdate = task.downloadedBytes;
                store.setTotalBytes(task.tag, task.lastUpdate);
            } else if (task.downloadedBytes != state.size) {
                // A stream that ends short of a known size is retried like a lost connection. The
                // bytes already written stay on disk for the next Range request.
                throw new RequestException(this, 194, "incomplete transfer");
            }
        } finally {
            try {
                // The body is closed on every path, including the failure codes thrown before any
                // read.
                response.body().close();
            } catch (Exception e) {
                // nothing left to read
            }
        }
    }

    /**
     * Charging first, then the network state from the last refresh.
     */
    private void checkConditions() throws DownloadException {
        if (service.isChargingOnly() && !ChargingChecker.isCharging(service)) {
            throw new DownloadException(this, 199, "waiting for charging");
        }
        switch (service.getNetworkStatus()) {
            case 1:
                break;
            case 6:
                throw new DownloadException(this, 196, "mobile network not allowed");
            default:
                throw new DownloadException(this, 195, "network unavailable");
        }
    }

    /**
     * CONTROL is 1 after a pause or cancel, and getControl gives 1 too when the row is gone.
     */
    private void checkControl() throws AbortException {
        if (store.getControl(task.tag) == 1) {
            throw new AbortException(this);
        }
    }

    /**
     * Writes the task back and reports it, unless the user paused, cancelled or deleted it
     * meanwhile.
     */
    private void save() throws AbortException {
        checkControl();
        store.save(task);
        service.refreshItem(task.tag);
    }

    private void sleep(long millis) throws AbortException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt during the wait between retries is handled like a user pause.
            throw new AbortException(this);
        }
    }

    private static void close(DownloadFileHandle handle) {
        // The closed flag keeps the stream from being closed twice. A failed close is only
        // printed, and the handle still counts as closed.
        if (handle.stream != null && !handle.closed) {
            try {
                handle.stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            handle.closed = true;
        }
    }
}
