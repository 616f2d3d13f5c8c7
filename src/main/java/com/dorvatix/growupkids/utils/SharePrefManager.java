/*
 * Stores app state in one private SharedPreferences file: the user profile as JSON, first-launch
 * and first-edit flags, a privacy flag, an upgrade file path and arbitrary boolean keys. Each
 * setter commits synchronously through one shared editor.
 */
package com.dorvatix.growupkids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.meta.UserInfo;

/**
 * 本地化缓存
 * 
 * 
 */
public class SharePrefManager {

	private static final String PREF_NAME = "app_data_cache";

	private static String USER_INFO = "userInfo"; //用户信息
	private static String IS_FIRST = "isFirst"; //是否第一次启动
	private static String IS_CANCEL_PUBLIC = "isCancelPublic"; //是否第一次设置全局隐私
	private static String UPGRADE = "upgrade"; //获取升级包文件名

	private SharedPreferences mPreferences;

	private SharedPreferences.Editor mEditor;

	/**
	 * The context argument is ignored; both constructors use the application context.
	 */
	public SharePrefManager(Context context) {
		this();

	}

	/**
	 * If the application context is null, the exception is printed and both fields stay null, so
	 * every later call throws.
	 */
	public SharePrefManager() {
		try {
			mPreferences = KidsApplication.getContext().getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			
			mEditor = mPreferences.edit();
		} catch (NullPointerException e) {

			e.printStackTrace();
		}
	}

	/**
	 * A null user is stored as an empty string rather than removed.
	 */
	public void saveUserInfo(UserInfo userInfo) {
		String json = "";
		if (userInfo != null) {
			json = JsonUtils.toJson(userInfo);
		}
		mEditor.putString(USER_INFO, json);
		mEditor.commit();
	}

	public UserInfo getUserInfo() {
		String json = mPreferences.getString(USER_INFO, "");
		return JsonUtils.fromJson(json, UserInfo.class);
	}
	
	public void setFirstOpenApp(boolean bFirst) {
		mEditor.putBoolean(IS_FIRST, bFirst);
		mEditor.commit();
	}
	
	public boolean isFirstOpenApp() {
		// Defaults to true, so a fresh install reads as a first launch until
		// setFirstOpenApp(false) is called.
		return mPreferences.getBoolean(IS_FIRST, true);
	}
	
	public boolean isFirstSubjectEdit() {
		// Uses a literal key that is not among the constants above.
		return mPreferences.getBoolean("subjectedit", true);
	}

	public void setFirstSubjectEdit(boolean bFirst) {
		mEditor.putBoolean("subjectedit", bFirst);
		mEditor.commit();
	}

	public boolean getBoolean(String key, boolean bValue) {
		return mPreferences.getBoolean(key, bValue);
	}

	public void putBoolean(String key, boolean bValue) {
		mEditor.putBoolean(key, bValue).commit();
	}
	
	/** 是否第一次设置隐私权限 */
	public boolean isCancelPublic(){
		return mPreferences.getBoolean(IS_CANCEL_PUBLIC, true);
	}
	
	public void setCancelPublicEdit(boolean bFirst) {
		mEditor.putBoolean(IS_CANCEL_PUBLIC, bFirst);
		mEditor.commit();
	}
	public String getUpgradeFilePath(){
		return mPreferences.getString(UPGRADE, "");
	}
	public void setUpgradeFilePath(String path){
		mEditor.putString(UPGRADE, path).commit();
	}
}
