/*
 * Stand-in for the Baidu analytics SDK (not served by any registry). It only logs the page
 * and event calls the app makes; nothing is sent anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "page start " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "page end " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}
}
