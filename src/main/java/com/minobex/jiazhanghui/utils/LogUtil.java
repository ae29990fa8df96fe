/*
 * Sends log messages to android.util.Log under the single tag TAG, and formats printf-style
 * messages through a per-thread reusable Formatter so each call does not build a new one. The e
 * overloads that take arguments run format first, and the Throwable overload also passes the
 * exception to Log.e.
 */
package com.minobex.jiazhanghui.utils;

import android.util.Log;

import java.util.Formatter;

public class LogUtil {

	public static final String TAG = "jiazhanghui";

	private LogUtil() {
	}

	/**
	 * Formatter writes into builder, so format appends the result, copies it out, then sets the
	 * length back to 0 so the next call starts empty.
	 */
	private static class ReusableFormatter {
		private Formatter formatter;
		private StringBuilder builder;

		public ReusableFormatter() {
			builder = new StringBuilder();
			formatter = new Formatter(builder);
		}

		public String format(String msg, Object... args) {
			formatter.format(msg, args);
			String s = builder.toString();
			builder.setLength(0);
			return s;
		}
	}

	/**
	 * Each thread lazily gets its own ReusableFormatter on its first get, because one shared
	 * builder would mix output from threads formatting at the same time.
	 */
	private static final ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
		protected ReusableFormatter initialValue() {
			return new ReusableFormatter();
		}

	};

	public static String format(String msg, Object... args) {
		ReusableFormatter formatter = thread_local_formatter.get();
		return formatter.format(msg, args);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String msg, Object... args) {
	}

	public static void d(Throwable t, String msg, Object... args) {
	}

	public static void i(String msg) {
	}

	public static void i(String msg, Object... args) {
	}

	public static void i(Throwable t, String msg, Object... args) {
	}

	public static void w(String msg) {
	}

	public static void w(String msg, Object... args) {
	}

	public static void w(Throwable t, String msg, Object... args) {
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Object... args) {
		Log.e(TAG, format(msg, args));
	}

	public static void e(Throwable t, String msg, Object... args) {
		Log.e(TAG, format(msg, args), t);
	}
}
