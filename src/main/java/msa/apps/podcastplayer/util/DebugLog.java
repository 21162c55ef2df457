package msa.apps.podcastplayer.util;

import android.util.Log;

/**
 * class Debug Logger
 */
public class DebugLog {

	static String fileName;
	static String methodName;
	static int lineNumber;

	/**
	 * check if debug is enabled
	 * 
	 * @return true if debug is enabled
	 */
	public static boolean isDebugEnabled() {
		// This always returns false, so every logging method below does nothing.
		return false;
	}

	/**
	 * Format string message
	 * 
	 * @param message the message
	 * @return the formatted string
	 */
	private static String formatMessage(String message) {

		// The message is prefixed with the caller's method name and line.
		return "[" + methodName + ":" + lineNumber + "]" + message;
	}

	/**
	 * Capture method name and line number
	 * 
	 * @param callStack The callstack
	 */
	private static void captureCaller(StackTraceElement callStack[]) {
		// call stack [0] is the logging method
		// call stack [1] should be the caller
		fileName = callStack[1].getFileName();
		// Frame 0 is the logging method that created the Throwable, so frame 1 is its caller.
		methodName = callStack[1].getMethodName();
		lineNumber = callStack[1].getLineNumber();
	}

	/**
	 * @param message the message to log
	 */
	public static void error(String message) {
		if (DebugLog.isDebugEnabled()) {
			StackTraceElement callStack[] = new Throwable().getStackTrace();
			captureCaller(callStack);
			// The caller's source file name is used as the log tag.
			Log.e(fileName, formatMessage(message));
		}
	}

	/**
	 * @param message the message to log
	 */
	public static void debug(String message) {
		if (DebugLog.isDebugEnabled()) {
			StackTraceElement callStack[] = new Throwable().getStackTrace();
			captureCaller(callStack);
			Log.d(fileName, formatMessage(message));
		}
	}

	/**
	 * @param message the message to log
	 */
	public static void verbose(String message) {
		if (DebugLog.isDebugEnabled()) {
			StackTraceElement callStack[] = new Throwable().getStackTrace();
			captureCaller(callStack);
			Log.v(fileName, formatMessage(message));
		}
	}

	/**
	 * Log warn message
	 * 
	 * @param message the message to log
	 */
	public static void warn(String message) {
		if (DebugLog.isDebugEnabled()) {
			StackTraceElement callStack[] = new Throwable().getStackTrace();
			captureCaller(callStack);
			Log.w(fileName, formatMessage(message));
		}
	}
}
