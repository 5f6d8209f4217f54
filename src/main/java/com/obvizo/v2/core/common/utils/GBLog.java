package com.obvizo.v2.core.common.utils;

import android.util.Log;

public class GBLog {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable throwable) {
		Log.e(tag, String.valueOf(msg), throwable);
	}

	/** A text longer than the log takes in one line, in pieces. */
	public static void bigString(String tag, StringBuilder text) {
		for (int start = 0; start < text.length(); start += 4000) {
			Log.d(tag, text.substring(start, Math.min(text.length(), start + 4000)));
		}
	}
}
