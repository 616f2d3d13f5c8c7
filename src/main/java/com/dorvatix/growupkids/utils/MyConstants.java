/*
 * Groups app-wide integer codes in nested interfaces for title bar themes, public permission
 * status, launch target and share type. It also holds one static slot for a callback that receives
 * an integer id through Finish.
 */
package com.dorvatix.growupkids.utils;

public class MyConstants {
	
	/**
	 * Global mutable slot, null until assigned, so callers must check it before calling Finish.
	 */
	public static CallBackListener callbackListener = null;
	public static interface CallBackListener{
		public void Finish(int id);
	}

	/**
	 * 主题
	 */
	public static interface TitleBarTheme {
		public static final int RED_WITH_WAVES = 1; // 红色-带波浪
		public static final int BLUE_WITH_WAVES = 2; // 蓝色-带波浪
		public static final int GREEN_WITH_WAVES = 3; // 绿色-带波浪
		public static final int ORANGE_WITH_WAVES = 4; // 橙色-带波浪
		public static final int DARK_WITHOUT_WAVES = 5; // 深色-不带波浪
	}

	/** 权限状态信息 */
	public static interface PublicStatus {
		public static final int ALLOW = 1; // 允许
		public static final int FORBID = 0; // 禁止
	}
	
	/**
	 * 启动方向
	 */
	public static interface Launch {
		public static final int LOGIN = 1;
	}

	public static interface ShareType {
		public static final int APP_SHARE = 0;	// app分享
		public static final int ALBUM_SHARE = 1;	//相册分享
		public static final int ALBUM_SHARE_PUBLISH_PHOTO = 2;	//相册分享-发布照片后
	}
}
