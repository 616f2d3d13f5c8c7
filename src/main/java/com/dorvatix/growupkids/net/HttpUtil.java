/*
 * Sends API requests as asynchronous POSTs through one shared AsyncHttpClient with a 120-second
 * timeout. Relative paths are joined to Config.SERVER_URL, or to Config.SERVER_IMG_URL when isImg
 * is true, and each call first adds the app version, the device name and the OS version to the
 * params. Replies go either to a JsonResponse, which parses them into the given class and reports
 * to a JsonHandler, or straight to a caller-supplied text handler.
 */
package com.dorvatix.growupkids.net;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.PhoneUtils;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtil {

	private static final String TAG = HttpUtil.class.getSimpleName();
	/**
	 * Shared by all calls, so the timeout set in the static block applies to each request.
	 */
	private static AsyncHttpClient httpclient = new AsyncHttpClient();
	static {
		// 120 * 1000 milliseconds, which is two minutes.
		httpclient.setTimeout(120 * 1000);
	}

	public static void post(String apiurl, RequestParams params,
			Class<?> respClaz, JsonHandler jsonHandler) {
		// apiurl is a path such as Config.DEL_TASK_PIC and is appended to the base URL with no
		// separator added.
		String url = Config.SERVER_URL + apiurl;
		LogUtil.i(TAG, "-->" + url);

		httpclient.post(url, getRequestParams(params), new JsonResponse(
				respClaz, jsonHandler));
	}

	public static void post(String apiurl, RequestParams params,
			Class<?> respClaz, JsonHandler jsonHandler, boolean isImg) {
		String url = Config.SERVER_URL + apiurl;
		// isImg swaps only the base host; the path is unchanged.
		if(isImg)
			url = Config.SERVER_IMG_URL + apiurl;
		LogUtil.i(TAG, "-->" + url);
		httpclient.post(url, getRequestParams(params), new JsonResponse(
				respClaz, jsonHandler));
	}
	
	public static void post(String apiurl, RequestParams params,
			TextHttpResponseHandler textHttpResponseHandler) {
		// This variant skips the URL log line that the JsonHandler variants write.
		String url = Config.SERVER_URL + apiurl;
		httpclient.post(url, getRequestParams(params), textHttpResponseHandler);
	}

	/**
	 * absoluteUrl is used as given, with no server prefix.
	 */
	public static void postAbsoluteUrl(String absoluteUrl, RequestParams params,
			TextHttpResponseHandler textHttpResponseHandler) {
		httpclient.post(absoluteUrl, getRequestParams(params), textHttpResponseHandler);
	}

	/**
	 * Changes params in place and returns the same object, so params must not be null.
	 */
	public static RequestParams getRequestParams(RequestParams params) {
		params.put(BundleKeys.APP_VERSION, PhoneUtils.getVersion());
		params.put(BundleKeys.DEVICE, "android");
		params.put(BundleKeys.DEVICE_VERSION, PhoneUtils.getClientOsVersion());
		LogUtil.i(TAG, "-->" + params.toString());
		return params;
	}
}
