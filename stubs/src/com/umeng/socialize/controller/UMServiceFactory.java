/*
 * Stand-in for the Umeng social SDK's entry point (a sign-in and share service, not served): one
 * share service per descriptor, and the state they share: the platforms added to the share board,
 * the accounts a sign-in reports and the platforms signed in to. No account is set by default, so
 * a sign-in reports "cancelled"; a run (a test) sets the account a platform should report with
 * setAccount.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();
	private static final EnumSet<SHARE_MEDIA> PLATFORMS = EnumSet.noneOf(SHARE_MEDIA.class);
	private static final EnumSet<SHARE_MEDIA> AUTHORISED = EnumSet.noneOf(SHARE_MEDIA.class);
	private static final Map<SHARE_MEDIA, String[]> ACCOUNTS = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			SERVICES.put(descriptor, service);
		}
		return service;
	}

	/**
	 * The account a sign-in to the platform reports from now on (uid null: none, and signed out).
	 */
	public static synchronized void setAccount(SHARE_MEDIA platform, String uid, String screenName, String accessToken) {
		if (uid == null) {
			ACCOUNTS.remove(platform);
			AUTHORISED.remove(platform);
		} else {
			ACCOUNTS.put(platform, new String[] { uid, screenName, accessToken });
		}
	}

	public static synchronized void addPlatform(SHARE_MEDIA platform) {
		PLATFORMS.add(platform);
	}

	static synchronized EnumSet<SHARE_MEDIA> platforms() {
		return EnumSet.copyOf(PLATFORMS);
	}

	static synchronized String[] account(SHARE_MEDIA platform) {
		return ACCOUNTS.get(platform);
	}

	static synchronized void authorise(SHARE_MEDIA platform) {
		AUTHORISED.add(platform);
	}

	public static synchronized boolean isAuthorised(SHARE_MEDIA platform) {
		return AUTHORISED.contains(platform);
	}
}
