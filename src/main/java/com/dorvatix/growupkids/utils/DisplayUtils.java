package com.dorvatix.growupkids.utils;

import android.content.Context;

/**
 * 展示尺寸变换
 */

public class DisplayUtils {

	/**
	 * 根据手机的分辨率从 px 的单位 转成为 dp
	 */
	public static int pxTodip(float pxValue, Context context) {
		final float scale = getScale(context);
		// Adding 0.5f rounds to nearest for non-negative values. For example, 55 px at density
		// 2.75 gives 20.5, which becomes 20.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dipTopx(float dipValue, Context context) {
		final float scale = getScale(context);
		// For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int pxTosp(float pxValue, Context context) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int spTopx(float spValue, Context context) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Screen density as px per dp, for example 2.0 means 1 dp = 2 px.
	 */
	public static float getScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
