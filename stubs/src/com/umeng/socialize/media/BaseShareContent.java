/*
 * Stand-in for the Umeng social SDK's share content of one platform (the SDK is not served):
 * title, text, picture and link.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	public String title;
	public String content;
	public UMediaObject media;
	public String targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(UMImage image) {
		this.media = image;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
