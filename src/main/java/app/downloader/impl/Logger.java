/*
 * Wraps android.util.Log with four level methods that tag each message with the calling file's
 * name and prefix it with the caller's method and line. isEnabled always returns false, so every
 * method returns without logging or capturing a stack trace.
 */
package app.downloader.impl;

import android.util.Log;

public class Logger {

    /**
     * Caller details are static, and updateCaller sets them just before formatMessage reads them.
     */
    static String callerMethod;
    static int callerLine;
    static String callerFile;

    public static boolean isEnabled() {
        return false;
    }

    /**
     * Produces "[method:line]message", for example "[run:42]done".
     */
    private static String formatMessage(String msg) {
        StringBuffer sb = new StringBuffer();

        sb.append("[");
        sb.append(callerMethod);
        sb.append(":");
        sb.append(callerLine);
        sb.append("]");
        sb.append(msg);

        return String.valueOf(sb);
    }

    /**
     * Index 0 of the trace is the logging method that created the Throwable, so index 1 is the
     * code that called it.
     */
    private static void updateCaller(StackTraceElement[] stackTrace) {
        Logger.callerFile = stackTrace[1].getFileName();
        Logger.callerMethod = stackTrace[1].getMethodName();
        Logger.callerLine = stackTrace[1].getLineNumber();
    }

    public static void error(String msg) {
        if (isEnabled()) {
            Throwable t = new Throwable();
            StackTraceElement[] elements = t.getStackTrace();
            updateCaller(elements);

            String fileName = callerFile;
            String message = formatMessage(msg);

            Log.e(fileName, message);
        }
    }

    public static void debug(String msg) {
        if (isEnabled()) {
            Throwable t = new Throwable();
            StackTraceElement[] elements = t.getStackTrace();
            updateCaller(elements);

            String fileName = callerFile;
            String message = formatMessage(msg);

            Log.d(fileName, message);
        }
    }

    public static void verbose(String msg) {
        if (isEnabled()) {
            Throwable t = new Throwable();
            StackTraceElement[] elements = t.getStackTrace();
            updateCaller(elements);

            String fileName = callerFile;
            String message = formatMessage(msg);

            Log.v(fileName, message);
        }
    }

    public static void warn(String msg) {
        if (isEnabled()) {
            Throwable t = new Throwable();
            StackTraceElement[] elements = t.getStackTrace();
            updateCaller(elements);

            String fileName = callerFile;
            String message = formatMessage(msg);

            Log.w(fileName, message);
        }
    }
}
