/*
 * Stand-in for the WeChat SDK (a host app and sign-in service that can't be had here).
 * The sign-in request.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public String toString() {
			return "SendAuth.Req scope=" + scope + " state=" + state;
		}
	}
}
