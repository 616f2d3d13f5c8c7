/*
 * Shares a web page link to WeChat through its SDK. weixinShare gets a freshly registered API
 * handle and stops with a toast when the client is absent, or too old for a timeline share.
 * Otherwise it builds a webpage message with a 100x100 PNG thumbnail and sends it to a chat or the
 * timeline.
 */
package com.dorvatix.growupkids.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.dorvatix.growupkids.utils.log.LogUtil;
import com.client.growupkids.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareManager {

	/**
	 * Creates and registers a new handle on every call; the registration result is only logged.
	 */
	public static IWXAPI getIWXAPI(Context ctx) {
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID");
		LogUtil.i("info", "wechat regist:" + api.registerApp("YOUR_WECHAT_APP_ID"));
		return api;
	}

	public static boolean checkWechat(Context ctx, boolean bTimeline, IWXAPI wxApi) {
		boolean bPass = true;
		// 判断是否有安装微信客户端
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(ctx, "您还没有安装微信,请安装微信后才能使用分享功能!", Toast.LENGTH_LONG).show();
			bPass = false;
		}
		// 判断微信客户端是否支持分享到朋友圈
		else if (bTimeline && wxApi.getWXAppSupportAPI() < 0x21020001) {
			Toast.makeText(ctx, "您微信微信版本过低,请升级微信!", Toast.LENGTH_LONG).show();
			bPass = false;
		}
		return bPass;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// The thumbnail is scaled to 100x100 whatever the aspect ratio. needRecycle frees only
		// this scaled copy, not bmp.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			thumbBmp.recycle();
		}
		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private static String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type to form a time-based request tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * 微信分享
	 */
	public static void weixinShare(Context ctx, boolean bMoments, String title, String description, String url, Bitmap bit) {
		IWXAPI wxApi = getIWXAPI(ctx);
		if (!checkWechat(ctx, bMoments, wxApi))
		{
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();

		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		Bitmap bmp = bit;

		if (bmp == null)
		{
			// Without a caller bitmap, the launcher icon supplies the thumbnail.
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
		}

		msg.thumbData = bmpToByteArray(bmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		if (bMoments) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		wxApi.sendReq(req);
	}
}
