/*
 * Forwards messages to android.util.Log only while the static enabled flag is true. It starts
 * false and has no setter here, so every call is a no-op until that changes.
 */
package com.mellarix.framework.utils;

import android.util.Log;

public class LogUtils {

	private static boolean enabled = false;

	public static void logErrorMessage(String tag, String message) {
		logError(tag, message, null);
	}

	public static void logError(String tag, String message, Throwable throwable) {
		if (enabled) {
			if (throwable != null) {
				Log.e(tag, message, throwable);
			} else {
				Log.e(tag, message);
			}
		}
	}

	public static void logThrowable(String tag, Throwable throwable) {
		if (enabled && throwable != null) {
			// The tag is passed as the message as well.
			Log.e(tag, tag, throwable);
		}
	}

	public static void logInfoMessage(String tag, String message) {
		logInfo(tag, message, null);
	}

	public static void logInfo(String tag, String message, Throwable throwable) {
		if (enabled) {
			if (throwable != null) {
				// With a throwable, info messages are sent at error level through Log.e.
				Log.e(tag, message, throwable);
			} else {
				Log.i(tag, message);
			}
		}
	}
}
