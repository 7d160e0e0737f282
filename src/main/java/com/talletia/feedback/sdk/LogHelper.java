/*
 * Writes SDK log lines under the "FeedbackSDK" tag at info or error level.
 */
package com.talletia.feedback.sdk;

import android.util.Log;

public class LogHelper {
	public static void info(String msg) {
		Log.i("FeedbackSDK", msg);
	}

	public static void error(String prefix, Exception e) {
		Log.e("FeedbackSDK", prefix + ", " + e + ", " + e.getMessage());
	}
}
