/*
 * Public static string constants naming the keys for user info, app and device versions, device,
 * token and launch.
 */
package com.dorvatix.growupkids.utils;

public class BundleKeys {


	public static String USER_INFO="userInfo";


	public static String APP_VERSION = "app_version";

	public static String DEVICE = "device";

	public static String DEVICE_VERSION = "device_version";


	public static String TOKEN = "token";

	public static String LAUNCH = "launch";
}
