package com.adsmogo.util;

import android.util.Log;

/**
 * Stand-in for the AdsMogo ad SDK's logger, which is not served: it writes to Android's log.
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

}
