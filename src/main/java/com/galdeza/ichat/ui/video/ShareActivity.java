/*
 * Shows a share panel for one video passed in the launching intent and posts it to one of five
 * social platforms through a UMSocialService controller. onCreate reads the VideoInfo extra and
 * builds the shared link, the thumbnail image and the controller, and it closes the activity at
 * once if the extra is missing. A click on a panel row goes through onClick to a share method,
 * which sets that platform's content on the shared controller and calls postShare. The completion
 * callback passes the platform status code to setBackVideoDetailResult, which returns it as the
 * activity result and finishes. Single sign-on results come back through onActivityResult.
 */
package com.galdeza.ichat.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

public class ShareActivity extends CommonBaseActivity implements View.OnClickListener {
	private LinearLayout share2WxLayout, share2WxCircleLayout, share2QQLayout, share2WbLayout, share2QQZoneLayout;
	/**
	 * Thumbnail attached to every platform's content. It is built in onCreate from the img field
	 * of the video's JSON.
	 */
	UMImage localImage;
	private String shareUrl;
	/**
	 * Video passed in as the videoInfo extra. Every share method reads its article, name and link
	 * data.
	 */
	private VideoInfo videoInfo;
	/**
	 * Controller keyed by shareUrl and shared by all share methods. Each method sets its own share
	 * media just before postShare, so that content is what the post sends.
	 */
	UMSocialService mController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_share_border);
		share2WxLayout = (LinearLayout) findViewById(R.id.lin_share2wx);
		share2WxCircleLayout = (LinearLayout) findViewById(R.id.lin_share2WxCircle);
		share2QQLayout = (LinearLayout) findViewById(R.id.lin_share2QQ);
		share2QQZoneLayout = (LinearLayout) findViewById(R.id.lin_share2QQZone);
		share2WbLayout = (LinearLayout) findViewById(R.id.lin_share2Wb);
		share2WxLayout.setOnClickListener(this);
		share2WxCircleLayout.setOnClickListener(this);
		share2QQLayout.setOnClickListener(this);
		share2QQZoneLayout.setOnClickListener(this);
		share2WbLayout.setOnClickListener(this);
		// The extra must be a serialized VideoInfo. Without it nothing below can be built, so the
		// activity finishes.
		videoInfo=(VideoInfo)getIntent().getSerializableExtra("videoInfo");
		if(videoInfo!=null){
			// The link carries the video id and the current user's keyId as query parameters. For
			// example, _id "abc" and keyId 7 give VIDEOSHARE + "?videoId=abc&userId=7".
			shareUrl=URLConstant.VIDEOSHARE+"?videoId="+videoInfo._id+"&userId="+GaldezaApplication.getInstance().getCurrentUser().keyId;
			// videoInfo.video holds JSON text. Its img field is turned into a full icon URL for
			// the thumbnail.
			JSONObject object = JSONObject.parseObject(videoInfo.video);
			localImage = new UMImage(
					ShareActivity.this,
					Constant.BuildIconUrl.getIconUrl(object.getString("img")));
			mController = UMServiceFactory.getUMSocialService(shareUrl);
			// Every share body uses article as its text, so an empty one is replaced with a fixed
			// default before any share method runs.
			if(StringUtils.isEmpty(videoInfo.article)){
				videoInfo.setArticle("微佰聚热门小视频");
			}
		}else{
			finish();
			// Returning here keeps the SSO setup below from calling mController, which is still
			// null on this path.
			return;
		}
		// When no SINA authorization is stored yet, a SinaSsoHandler is registered on the
		// controller config so that onActivityResult can route the sign-on result to it.
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			// 使用SSO授权必须添加如下代码 
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			mController.getConfig().setSsoHandler(sinaSsoHandler);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that the panel's child views do not consume closes the activity.
		finish();
		
		return super.onTouchEvent(event);
	}

	// 分享到微信
	public void share2Wx() {
		// The row stays unclickable until onComplete, so a second tap cannot start another post
		// while one is running.
		share2WxLayout.setClickable(false);
		
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,
				"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// The platform handler is registered with the SDK before the post that targets
		// SHARE_MEDIA.WEIXIN.
		wxHandler.addToSocialSDK();
		// 微信分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(videoInfo.article);
		weixinContent.setTitle("分享"+videoInfo.name+"的微佰聚热门小视频");
		weixinContent.setTargetUrl(shareUrl);
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);
		// The listener shows a toast when the post starts. On completion, any code other than 200
		// counts as a failure.
		mController.postShare(ShareActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Toast.makeText(ShareActivity.this, "开始分享.",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				share2WxLayout.setClickable(true);
				if (eCode != 200) {
					share2WxLayout.setClickable(true);
					Toast.makeText(ShareActivity.this, "分享失败!", Toast.LENGTH_SHORT)
							.show();
				}
				
				// This runs for success and failure alike, so the activity always closes after a
				// post returns, and the caller receives eCode as the result code.
				setBackVideoDetailResult(eCode);
			}
		});

	}

	// 朋友圈
	public void share2WXCircle() {
		share2WxCircleLayout.setClickable(false);
		// 添加微信朋友圈
		// 朋友圈内容
		UMWXHandler wxCircleHandler = new UMWXHandler(this,
				"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// setToCircle(true) pairs this handler with the SHARE_MEDIA.WEIXIN_CIRCLE post below.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle("分享"+videoInfo.name+"的微佰聚热门小视频");
		circleMedia.setShareContent(videoInfo.article);
		circleMedia.setShareImage(localImage);
		circleMedia.setTargetUrl(shareUrl);
		mController.setShareMedia(circleMedia);

		 mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
		 new SocializeListeners.SnsPostListener() {
		
		 @Override
		 public void onStart() {
		 Toast.makeText(ShareActivity.this, "开始分享.",
		 Toast.LENGTH_SHORT).show();
		 }
		
		
		 public void onComplete(SHARE_MEDIA arg0, int eCode,
		 SocializeEntity arg2) {
		 share2WxCircleLayout.setClickable(true);
		 if (eCode != 200) {
		 String eMsg = "";
		 // -101 is the only code that gets its own message text. Other failures show the generic
		 // prefix alone.
		 if (eCode == -101){
		 eMsg = "没有授权";
		 }
		 Toast.makeText(ShareActivity.this, "分享失败" +
		 eMsg,Toast.LENGTH_SHORT).show();
		 }
		 setBackVideoDetailResult(eCode);
		 }
		 });
	}

	// 分享到QQ
	public void share2QQ() {
		share2QQLayout.setClickable(false);

		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ShareActivity.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		// 设置分享文字
		qqShareContent.setShareContent(videoInfo.article);
		// 设置分享title
		qqShareContent.setTitle("分享"+videoInfo.name+"的微佰聚热门小视频");
		// 设置分享图片
		qqShareContent.setShareImage(localImage);
		// 设置点击分享内容的跳转链接
		qqShareContent.setTargetUrl(shareUrl);
		mController.setShareMedia(qqShareContent);

		mController.postShare(ShareActivity.this, SHARE_MEDIA.QQ,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						Toast.makeText(ShareActivity.this, "开始分享.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA arg0, int eCode,
							SocializeEntity arg2) {
						share2QQLayout.setClickable(true);
						// Unlike the other callbacks, this one also shows a toast on success
						// (200).
						if (eCode == 200) {
							Toast.makeText(ShareActivity.this, "分享成功.",
									Toast.LENGTH_SHORT).show();
						} else {
							String eMsg = "";
							Toast.makeText(ShareActivity.this, "分享失败 " + eMsg,
									Toast.LENGTH_SHORT).show();
						}
						setBackVideoDetailResult(eCode);
					}
				});
	}

	// 分享到QQ空间
	public void share2Qzone() {
		share2QQZoneLayout.setClickable(false);

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ShareActivity.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 根据不同的平台设置不同的分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(videoInfo.article);
		qzone.setTargetUrl(shareUrl);
		qzone.setTitle("分享"+videoInfo.name+"的微佰聚热门小视频");
		// QZoneShareContent takes the image through setShareMedia rather than setShareImage.
		qzone.setShareMedia(localImage);
		mController.setShareMedia(qzone);

		mController.postShare(ShareActivity.this, SHARE_MEDIA.QZONE,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						Toast.makeText(ShareActivity.this, "开始分享.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA arg0, int eCode,
							SocializeEntity arg2) {
						share2QQZoneLayout.setClickable(true);
						if (eCode != 200) {
							String eMsg = "";
							if (eCode == -101){
								eMsg = "没有授权";
							}
							Toast.makeText(ShareActivity.this, "分享失败" + eMsg,
									Toast.LENGTH_SHORT).show();

						}
						setBackVideoDetailResult(eCode);
					}
				});
	}

	// 微博
	private void share2Wb() {
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		// The Weibo post is attempted only when the client app is installed. Otherwise a toast
		// asks the user to install it and the panel closes.
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		if (isInstalledWeibo) {
			SinaShareContent shareContent = new SinaShareContent();
			shareContent.setShareContent(videoInfo.article);
			shareContent.setTitle("分享"+videoInfo.name+"的微佰聚热门小视频");
			shareContent.setShareImage(localImage);
			shareContent.setTargetUrl(shareUrl);
			mController.setShareMedia(shareContent);
			// A fresh SinaSsoHandler is set here regardless of the check in onCreate, so
			// onActivityResult can find a handler for this post.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.postShare(this, SHARE_MEDIA.SINA,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
							Toast.makeText(ShareActivity.this, "开始分享.",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(SHARE_MEDIA arg0, int eCode,
								SocializeEntity arg2) {
							// A non-200 code shows a failure toast. The code is returned to the
							// caller either way.
							if (eCode != 200)
								Toast.makeText(ShareActivity.this, "分享失败",
										Toast.LENGTH_SHORT).show();
							setBackVideoDetailResult(eCode);
						}
					});
		} else {
			Toast.makeText(this, "您还没安装微博客户端,请先安装!", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Ends the share flow. resultcode, a platform status such as 200, becomes the result code that
	 * the caller's onActivityResult sees, and then the activity closes.
	 */
	private void setBackVideoDetailResult(int resultcode) {
		setResult(resultcode);
		finish();
	}

	/**
	 * Sign-on flows started by the SDK return here. The handler registered for requestCode, if
	 * there is one, receives the result so authorization can finish. A request code with no
	 * handler is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("ShareActivity_onActivityResult", "执行");
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each share row id to its platform method. Clicks from any other view fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.lin_share2wx:
			share2Wx();
			break;
		case R.id.lin_share2WxCircle:
			share2WXCircle();
			break;
		case R.id.lin_share2QQ:
			share2QQ();
			break;
		case R.id.lin_share2QQZone:
			share2Qzone();
			break;
		case R.id.lin_share2Wb:
			share2Wb();
			break;

		default:
			break;
		}
	}
	
	
}
