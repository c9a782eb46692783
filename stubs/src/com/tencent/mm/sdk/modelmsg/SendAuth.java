/*
 * Stand-in for the WeChat SDK's sign-in answer (old package; a sign-in service, not served).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static final int TYPE = 1;

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
