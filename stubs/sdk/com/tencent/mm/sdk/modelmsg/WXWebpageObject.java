/*
 * Stand-in for the WeChat SDK (a host app and sign-in service that can't be had here).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
