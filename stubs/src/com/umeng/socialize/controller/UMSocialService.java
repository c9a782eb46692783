/*
 * Stand-in for the Umeng social SDK's share and sign-in service (the SDK is not served). A share
 * goes through when the device has the platform's app (code 200) and fails otherwise (40000); a
 * sign-in reports the account set for the platform (UMServiceFactory.setAccount), or "cancelled"
 * when none is set; a profile lookup answers only after a sign-in. Results arrive on the main
 * thread, as the real service's do.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	public static final int ST_CODE_SUCCESSED = 200;
	public static final int ST_CODE_SDK_NO_OAUTH = -101;
	public static final int ST_CODE_ERROR = 40000;

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String shareContent;
	private UMImage shareImage;
	private UMediaObject shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void postShare(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		// In this stub the share is never sent: the content, image and media set above go unused,
		// and only the presence of the platform's app decides the code, 200 or 40000. The Umeng
		// SDK, by contrast, posts the set content to the platform.
		final int code = installed(context, platform.getAppPackage()) ? ST_CODE_SUCCESSED : ST_CODE_ERROR;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(platform, code, new SocializeEntity(descriptor));
				}
			}
		});
	}

	/** The share board: the platforms added and not removed; picking one shares to it. */
	public void openShare(final Activity activity, boolean useCustomBoard) {
		final List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA p : UMServiceFactory.platforms()) {
			if (!config.isRemoved(p)) {
				list.add(p);
			}
		}
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).toString();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postShare(activity, list.get(which), null);
			}
		}).show();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final String[] account = UMServiceFactory.account(platform);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onCancel(platform);
					return;
				}
				UMServiceFactory.authorise(platform);
				Bundle value = new Bundle();
				value.putString("uid", account[0]);
				value.putString("openid", account[0]);
				value.putString("screen_name", account[1]);
				value.putString("access_token", account[2]);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final String[] account = UMServiceFactory.isAuthorised(platform) ? UMServiceFactory.account(platform) : null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onComplete(ST_CODE_SDK_NO_OAUTH, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", account[0]);
				info.put("openid", account[0]);
				info.put("screen_name", account[1]);
				info.put("access_token", account[2]);
				listener.onComplete(ST_CODE_SUCCESSED, info);
			}
		});
	}

	private static boolean installed(Context context, String appPackage) {
		if (appPackage == null || context == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(appPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
