/*
 * Stand-in for the WeChat SDK (a host app and sign-in service that can't be had here).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
