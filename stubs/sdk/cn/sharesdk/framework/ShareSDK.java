/*
 * Stand-in for the ShareSDK share service (not served by any registry; its platforms can't be
 * had here).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
