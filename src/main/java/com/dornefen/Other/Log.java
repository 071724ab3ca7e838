/*
 * Thin wrappers that send info, verbose and error messages to android.util.Log under the tag
 * "debugs"; the DEBUG flag is not checked here.
 */
package com.dornefen.Other;

public class Log {

	public static final String LOGTAG = "debugs";
	public static final boolean DEBUG = false;

	public static void i(String msg) {
		android.util.Log.i(LOGTAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(LOGTAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(LOGTAG, msg);
	}
}
