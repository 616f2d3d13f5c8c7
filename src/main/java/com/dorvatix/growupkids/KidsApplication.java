/*
 * Application object that sets up the shared image loader with an age-limited disk cache, starts
 * push messaging, and keeps the signed-in user and the latest Android version info for the rest of
 * the app. The user is read lazily from shared preferences and written back on every change.
 */
package com.dorvatix.growupkids;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.SharePrefManager;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class KidsApplication extends Application {

	/** 图片缓存保存7天 */
	private static final long CACHE_MAX_AGE = 7 * 24 * 60 * 60;

	private static KidsApplication instance;
	private static LimitedAgeDiscCache discCache;

	private UserInfo userInfo;
	private AbstractResult.Version.Android android;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the loader and push setup, so getInstance and getContext already return this
		// object while they run.
		instance = this;
		// The age limit is in seconds: 7 × 24 × 60 × 60 = 604800, which is seven days. The cache
		// object is kept in a static field, so getDiscCacheForCacheImageLoader returns the same
		// instance the loader uses.
		discCache = new LimitedAgeDiscCache(new File(Config.BASE_DIR, "imagecache"), CACHE_MAX_AGE);
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				.diskCache(discCache)
				.defaultDisplayImageOptions(ImageLoaderUtils.DEFAULT_DISPLAY_OPTIONS)
				.build();
		ImageLoader.getInstance().init(configuration);
		JPushInterface.init(this);
	}

	public static KidsApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance == null ? null : instance.getApplicationContext();
	}

	public static LimitedAgeDiscCache getDiscCacheForCacheImageLoader() {
		return discCache;
	}

	/**
	 * 当前用户；没有登录过时返回一个token为空的游客
	 */
	public UserInfo getUserInfo() {
		// Shared preferences are read only while nothing is cached in memory, so a stored user is
		// loaded once and then reused.
		if (userInfo == null) {
			userInfo = new SharePrefManager().getUserInfo();
		}
		// When nothing is stored, a new guest with an empty token is built on every call and is
		// not kept, so changes made to it are lost. Callers tell guests apart by the empty token.
		if (userInfo == null) {
			UserInfo guest = new UserInfo();
			guest.setToken("");
			guest.setNickname("");
			guest.setPhotototal("0");
			return guest;
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		new SharePrefManager().saveUserInfo(userInfo);
	}

	public AbstractResult.Version.Android getAndroid() {
		return android;
	}

	public void setAndroid(AbstractResult.Version.Android android) {
		this.android = android;
	}
}
