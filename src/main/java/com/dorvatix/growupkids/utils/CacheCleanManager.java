/*
 * Deletes the app's internal and external cache folders plus any extra paths passed in. With no
 * extra paths, only the two cache folders are removed.
 */
package com.dorvatix.growupkids.utils;

import android.content.Context;

import java.io.File;

/**
 * 清理缓存
 */
public class CacheCleanManager {

	/**
	 * 清除应用的内部、外部缓存和给出的目录
	 */
	public static void cleanApplicationData(Context context, String... filepath) {
		FileUtil.deleteFile(context.getCacheDir());
		FileUtil.deleteFile(context.getExternalCacheDir());
		for (String path : filepath) {
			FileUtil.deleteFile(new File(path));
		}
	}
}
