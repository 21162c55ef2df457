/*
 * Sorts stored download status codes into groups using plain range checks on the integer.
 */
package msa.app.downloader;

/**
 * Tests on the stored status codes: 190 pending, 192 running, 193-199 paused or waiting, 200 done,
 * 400-599 failed.
 */
public class DownloadStates {

    /**
     * Done or failed: the task will not run again by itself.
     */
    public static boolean isFinal(int status) {
        // Codes 300-399 and below 200 are not final. For example, 194 gives false and 404 gives
        // true.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    /**
     * Running now.
     */
    public static boolean isActive(int status) {
        return status == 192;
    }
}
