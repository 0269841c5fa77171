package com.dalmebex.misc;

/**
 * Error logging that accepts exceptions without a message.
 */
public class Log {
	public static void logError(String tag, Throwable e) {
		android.util.Log.e(tag, String.valueOf(e), e);
	}
}
