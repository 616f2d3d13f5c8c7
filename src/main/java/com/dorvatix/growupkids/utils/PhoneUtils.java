/*
 * Reports the app's version name, the Android release string and the screen size in pixels.
 */
package com.dorvatix.growupkids.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dorvatix.growupkids.KidsApplication;

public class PhoneUtils {

	/**
	 * 应用版本名
	 */
	public static String getVersion() {
		Context context = KidsApplication.getContext();
		try {
			// Looks up the app's own package, so the lookup is expected to succeed; if it throws,
			// the version is the empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getClientOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 屏幕宽高 {宽, 高}
	 */
	public static int[] getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width first, then height, in pixels, from the current resources' display metrics.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
