// Stand-in for the xUtils library's LogUtils (no registry serves xUtils): here it only writes the
// text to android.util.Log at warn level.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void w(String msg) {
		// Log refuses a null message, so null is written as the text "null".
		Log.w(TAG, String.valueOf(msg));
	}
}
