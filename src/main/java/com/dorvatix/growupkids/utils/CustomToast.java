/*
 * Shows short or long toasts through one static Toast. The first call creates it from the
 * application context, and later calls replace its text and duration, so new messages replace the
 * current one rather than queueing.
 */
package com.dorvatix.growupkids.utils;

import android.widget.Toast;

import com.dorvatix.growupkids.KidsApplication;

/**
 * 处理Toast短暂显示后其他显示不出现的问题
 */
public final class CustomToast {

	private CustomToast() {}

	private static Toast toast = null;

	/**
	 * toast short
	 */
	public static void shortShow(CharSequence cs) {
		toastShow(cs, Toast.LENGTH_SHORT);
	}

	/**
	 * toast long
	 */
	public static void longShow(CharSequence cs) {
		toastShow(cs, Toast.LENGTH_LONG);
	}

	private static void toastShow(CharSequence cs, int duration) {
		if (null == toast) {
			toast = Toast.makeText(KidsApplication.getContext(), cs, duration);
		} else {
			toast.setText(cs);
		}
		toast.setDuration(duration);
		toast.show();
	}
}
