/*
 * Stand-in for the WeChat SDK (a host app and sign-in service that can't be had here).
 * A request handed to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
