/*
 * Thin wrapper over android.util.Log that forwards messages only when DEBUG is true; with DEBUG
 * fixed false, every method does nothing.
 */
package nl.zaltevo.timestables3.misc;

public class Log {
	/**
	 * Set to true to forward messages; the methods without a tag argument use LOG_TAG.
	 */
	static final boolean DEBUG = false;
	
	public static final String LOG_TAG = "nl.zaltevo.timestables";

	public static void i(String msg) {
		if (DEBUG) {
			android.util.Log.i(LOG_TAG, msg);
		}
	}

	public static void d(String msg) {
		if (DEBUG) {
			android.util.Log.d(LOG_TAG, msg);
		}
	}

	public static void v(String msg) {
		if (DEBUG) {
			android.util.Log.v(LOG_TAG, msg);
		}
	}

	public static void e(String msg) {
		if (DEBUG) {
			android.util.Log.e(LOG_TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}
}
