/*
 * Static storage helpers for downloads: checking a path is mounted, measuring free and used space,
 * keeping a shared running total of reserved bytes, creating the download folder, and checking,
 * deleting and formatting downloaded files. resetReservedSpace sets the total to the download
 * folder's current size, and each reserving call of reserveAndCheckQuotaReached adds to it.
 */
package msa.app.downloader;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import app.downloader.impl.DownloaderService;
import app.downloader.impl.Logger;

/**
 * Lint only; the SDK_INT check in isStorageMounted keeps older devices off the API 19 call.
 */
@TargetApi(19)
public class DownloaderHelpers {

    /**
     * Seeded once at class load from milliseconds since boot.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());
    /**
     * Group 1 captures a quoted name, e.g. attachment; filename="a.zip" gives a.zip; unquoted
     * names do not match.
     */
    private static final Pattern filenamePattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
    /**
     * Shared across threads; atomic adds keep concurrent reservations from being lost.
     */
    private static final AtomicLong reservedSpace = new AtomicLong(0);

    /**
     * Checks whether the filesystem is available.
     *
     * @param storagePath path whose storage is checked
     * @return whether it is okay to write to the filesystem
     */
    public static boolean isStorageMounted(String storagePath) {
        Boolean result = false;
        // A null path gives false; below API 19 the path is ignored and primary external storage
        // is checked instead.
        if (storagePath != null) {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                File file = new File(storagePath);
                Logger.debug("Environment.getStorageState(storagePath): " + Environment.getStorageState(file));
                result = Environment.getStorageState(file).equals(Environment.MEDIA_MOUNTED);
            } else {
                result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            }
        }
        return result;
    }

    public static long getUsableSpace2(String path) {
        // Measures the parent folder when there is one, so a not-yet-created file path still
        // reports its folder's space.
        File file = new File(path);
        if (file.getParentFile() != null) {
            file = file.getParentFile();
        }
        return file.getUsableSpace();
    }

    private static long reserveSpace(long size) {
        return reservedSpace.addAndGet(size);
    }

    public static synchronized void resetReservedSpace() {
        reservedSpace.set(getCacheFolderSize());
    }

    /**
     * Adds minSpaceRequired to the shared total only when reserve is true, then tests it against
     * totalAvailableSpace. E.g. available 100, reserved 90, request 20: total becomes 110, 100 -
     * 110 <= 0 gives true, and the 20 stays reserved. With reserve false nothing is added and the
     * result is false.
     */
    public static boolean reserveAndCheckQuotaReached(int minSpaceRequired, long totalAvailableSpace, boolean reserve) {
        if (reserve && totalAvailableSpace - reserveSpace(minSpaceRequired) <= 0) {
            return true;
        }
        return false;
    }

    public static long getPathSize(String pathName) {
        long usedSize = 0;
        if (pathName != null) {
            File f = new File(pathName);
            if (f.exists()) {
                usedSize = getFolderSize(f);
            }
        }
        return usedSize;
    }

    /**
     * Sums file lengths recursively; where listFiles returns null, that level adds 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getFolderSize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Makes the folder and parents if missing, adding a .nomedia marker so the media scanner skips
     * it, but only on fresh creation. Returns the path, or null on failure; a null path throws
     * inside new File and is caught, also giving null.
     */
    private static String createFolder(String externalStoragePath) {
        try {
            File file = new File(externalStoragePath);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    try {
                        new File(file.getAbsolutePath(), ".nomedia").createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.error("Problem creating folder");
                    return null;
                }
            }
            externalStoragePath = file.toString();
            return externalStoragePath;
        } catch (Exception e) {
            Logger.error("externalStoragePath " + externalStoragePath);
            e.printStackTrace();
        }
        return null;
    }

    public static long getCacheFolderSize() {
        String download_directory = DownloaderService.getDownloadDirectory();
        // An uncreatable folder yields null here, which getPathSize reports as 0.
        String dir = createFolder(download_directory);
        return getPathSize(dir);
    }

    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            Log.w("DownloaderHelpers", "file: '" + path + "' couldn't be deleted", e);
        }
    }

    public static String formatProgress(long downloadedSize, long totalSize) {
        // Zero total returns an empty string; otherwise bytes become two-decimal megabytes in the
        // default locale, e.g. 1572864 of 3145728 gives "1.50MB /3.00MB".
        if (totalSize == 0)
            return "";
        // bytes per MB
        long delta = (long) (1024 * 1024);
        return String.format("%.2f", downloadedSize / (float) delta) + "MB /" + String.format("%.2f", totalSize / (float) delta) + "MB";
    }

    /**
     * True only when the file exists with length exactly byteSize; any mismatch deletes it if
     * deleteIfDifferent, while a missing file or null path just gives false.
     */
    public static boolean isFileComplete(String filePathName, long byteSize, boolean deleteIfDifferent) {
        boolean isFileComplete = false;
        if (filePathName != null) {
            File file = new File(filePathName);
            if (file.exists()) {
                if (file.length() == byteSize) {
                    isFileComplete = true;
                } else
                    // delete corrupted file
                    if (deleteIfDifferent) {
                        Logger.debug("mishmatch size " +
                                byteSize + " file size " + file.length() + " filePathName " + filePathName);
                        file.delete();
                    }
            }
        }

        return isFileComplete;
    }
}
