/*
 * Stand-in for the JPush push SDK (not served by any registry; its push server can't be had).
 * It logs the tags it is given; no message is ever pushed.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPushInterface";
	private static boolean stopped = false;

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, Object callback) {
		Log.d(TAG, "alias=" + alias + " tags=" + tags);
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** No push server is reachable from here. */
	public static boolean getConnectionState(Context context) {
		return false;
	}
}
