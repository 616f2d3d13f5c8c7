/*
 * Defines shared Universal Image Loader display presets. The general preset caches in memory and
 * on disk, shows a loading stub, falls back to the launcher icon for empty or failed loads,
 * honours EXIF orientation and decodes as RGB_565. The two portrait presets skip the memory cache
 * and cache on disc; one shows a default portrait in every state and one shows no placeholder.
 */
package com.dorvatix.growupkids.utils;

import android.graphics.Bitmap;

import com.client.growupkids.R;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderUtils {
	
	private static final int MAX_CACHE_SIZE = 52428800;	// 50M
	private static LimitedAgeDiscCache sCacheImageLoaderDiscCache;
	
	/** 加载图片配置 */
	public static final DisplayImageOptions DEFAULT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showStubImage(R.drawable.loading)
			.showImageForEmptyUri(R.drawable.ic_launcher).considerExifParams(true).showImageOnFail(R.drawable.ic_launcher)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		
	/** 头像加载配置 */
	public static final DisplayImageOptions PORTRAIT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
	.cacheInMemory(false).cacheOnDisc()
	.showStubImage(R.drawable.default_portrait)
	.showImageForEmptyUri(R.drawable.default_portrait)
	.showImageOnFail(R.drawable.default_portrait)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	/**
	 * 不显示占位图片
	 */
	public static final DisplayImageOptions PORTRAIT_DISPLAY_NONE = new DisplayImageOptions.Builder()
	.cacheInMemory(false).cacheOnDisc()
	.build();
}
