/*
 * Stand-in for the Umeng social SDK's configuration (the SDK is not served): the sign-in handlers
 * set on a share service and the platforms taken off its share board.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();
	private final EnumSet<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			removed.add(p);
		}
	}

	public boolean isRemoved(SHARE_MEDIA platform) {
		return removed.contains(platform);
	}
}
