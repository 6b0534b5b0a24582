/*
 * Wraps Android's Log with a process-wide level threshold, so each method logs only when the
 * current level is at least that method's level, and a higher setting lets more messages through.
 * The level starts at extra-verbose and can be changed at any time through setLogLevel.
 */
package com.meldalio.android.util;

import android.util.Log;

public class MLog {
	
	/**
	 * The levels rise from none to debug; setting none (0) silences every method, since each one
	 * needs at least 1.
	 */
	public static int LOG_LEVEL_NONE = 0;
	public static int LOG_LEVEL_ERROR = 1;
	public static int LOG_LEVEL_WARN = 2;
	public static int LOG_LEVEL_INFO = 3;
	public static int LOG_LEVEL_VERBOSE = 4;
	public static int LOG_LEVEL_EXTRA_VERBOSE = 5;
	public static int LOG_LEVEL_DEBUG = 6;

	private static int mLogLevel = LOG_LEVEL_EXTRA_VERBOSE;
	
	private static boolean assertions = false;
	
	public static void setLogLevel(int logLevel) {
		mLogLevel = logLevel;
	}
	
	public static void e(String TAG, String message, Exception exception) {
		if (mLogLevel >= LOG_LEVEL_ERROR) {
			Log.e(TAG, message, exception);
		}
	}
	
	public static void e(String TAG, String message) {
		if (mLogLevel >= LOG_LEVEL_ERROR) {
			Log.e(TAG, message);
		}
	}
	
	public static void w(String TAG, String message) {
		if (mLogLevel >= LOG_LEVEL_WARN) {
			Log.w(TAG, message);
		}
	}
	
	public static void i(String TAG, String message) {
		if (mLogLevel >= LOG_LEVEL_INFO) {
			Log.i(TAG, message);
		}
	}
	
	public static void d(String TAG, String message) {
		if (mLogLevel >= LOG_LEVEL_DEBUG) {
			Log.i(TAG, message);
		}
	}
	
	public static void v(String TAG, String message) {
		if (mLogLevel >= LOG_LEVEL_VERBOSE) {
			Log.v(TAG, message);
		}
	}
	
	/**
	 * vv needs level 5, one step above v, so the default level enables it but leaves d, which
	 * needs 6, silent.
	 */
	public static void vv(String TAG, String message) {
		if (mLogLevel >= LOG_LEVEL_EXTRA_VERBOSE) {
			Log.v(TAG, message);
		}
	}
	
	/**
	 * This logs only when the assertions flag is set, and String.matches requires the whole of a
	 * to match pattern as a regular expression.
	 */
	public static void assertionEquals(String TAG, String a, String pattern) {
		if (assertions ) {
			if(a.matches(pattern)) {
				Log.d(TAG, "ASS OK: " + a);
			} else {
				Log.e(TAG, "ASS ERR: " + a + " does not match '" + pattern + "'!");
			}
		}
	}

}
