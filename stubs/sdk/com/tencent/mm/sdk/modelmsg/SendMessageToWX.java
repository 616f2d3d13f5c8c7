/*
 * Stand-in for the WeChat SDK (a host app and sign-in service that can't be had here).
 * The share request: a message to a chat or to the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public String toString() {
			return "SendMessageToWX.Req scene=" + scene + " title=" + message.title;
		}
	}
}
