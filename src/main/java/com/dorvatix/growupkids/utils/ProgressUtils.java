/*
 * Creates a progress dialog with a message and shows it at once. The caller keeps the returned
 * dialog in order to dismiss it later.
 */
package com.dorvatix.growupkids.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {

	public static ProgressDialog show(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
