/*
 * Sends the crop module's error messages to the Android log under one shared tag.
 */
package com.dorvatix.growupkids.view.crop;

import android.util.Log;

/**
 * 裁剪模块的日志
 */
public class CLog {

	private static final String TAG = "crop";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
