/*
 * Closes a stream without throwing, by delegating to FileUtil.closeQuietly.
 */
package com.dorvatix.growupkids.utils;

import java.io.Closeable;

public class CropUtil {

	public static void closeSilently(Closeable c) {
		FileUtil.closeQuietly(c);
	}
}
