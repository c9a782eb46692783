/*
 * Shows the signed-in user's profile card with one set of share buttons, chosen by the "type"
 * extra, and posts an invitation link through the Umeng social service to Weibo, WeChat, WeChat
 * Moments or QQ Zone. onCreate builds the invite link, renders the locally stored user, then asks
 * the server for fresh profile data. onSuccess either stores that profile and re-renders it, or
 * shows a reward dialog, depending on which URL answered. After a share succeeds, getShareReward
 * reports it to the server. Requests reuse the shared apiParams map, which is cleared and refilled
 * before each call.
 */
package com.galdeza.ichat.ui.contact.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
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
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardGiftBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CircleImageView;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.framework.tools.Des3;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the back and share buttons, and as the HTTP callback for the
 * profile and reward requests.
 */
public class ShareTaskActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	private Button btnBack;
	private TextView tvTitle;
	private HttpAPIRequester requester;
	TextView tvconste;
	private View mTask2Wb;
	private View mTask2Wx_1;
	private View mTask2Wx_2;
	private TextView mTvName;
	CircleImageView userIcon;
	Context mContext;
	String mInvitecode_show;
	UMImage localImage;
	private View mTask2qq;
	private View line;
	TextView imgsex;
	public User user;
	/**
	 * Task type from the intent, compared with OtherContants.TASKS[2], [3] and [4]. Null or any
	 * other value leaves the layout's default button visibility and sets no share-button
	 * listeners.
	 */
	private String mType = null;
	/**
	 * A single controller, keyed by the invite link, is shared by every share method. Each method
	 * replaces the share media before posting, so only the latest content is sent.
	 */
	UMSocialService mController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localImage = new UMImage(this, R.drawable.icon_200);
		// If reading the current user or encoding the phone throws, the stack trace is printed and
		// mInvitecode_show stays null. Every later share then carries that null as its link.
		try {
			// Invitation link carrying the encrypted phone number and the user id
			mInvitecode_show = URLConstant.USER_TOREGISTERBYIE
					+ "?phone="
					+ Des3.encode(
							UserDBManager.getManager().getCurrentUser()
									.getPhone(), "DES3_KEY_PLACEHOLDER_000")
					+ "&codenum="
					+ UserDBManager.getManager().getCurrentUser().getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = this;
		user = UserDBManager.getManager().getCurrentUser();
		mType = getIntent().getStringExtra("type");
		requester = HttpAPIRequester.getInstance();
		setContentView(R.layout.activity_share_task);
		initViews();
		initData();

		// Both ids are the user's own key id, so the response describes this user. The map is
		// cleared first so entries from earlier requests are not sent along.
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		apiParams.put("thisUserId", user.getKeyId());
		requester.execute(new TypeReference<String>() {
		}.getType(), null, URLConstant.USER_ALL_INFO, this);

		// Must run after mInvitecode_show is built, because the link is the controller's key.
		mController = UMServiceFactory.getUMSocialService(mInvitecode_show);
        mController.setShareContent(OtherContants.INVIDECONSTANTSTRING);
        // For the Weibo task, a Sina SSO handler is registered only while Sina is not yet
        // authorised. onActivityResult can then route the login result to it.
        if (mType != null && mType.equals(OtherContants.TASKS[2])) {
            if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
                mController.getConfig().setSsoHandler(new SinaSsoHandler());
            }

        }
        
	}

	/**
	 * One dialog is reused for all three reward messages and for the missing-Weibo notice.
	 */
	private CustomDialog customDialog;

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("分享");
		userIcon = (CircleImageView) findViewById(R.id.civ_user_icon);
		mTvName = (TextView) findViewById(R.id.tv_user_name);
		line = findViewById(R.id.share_split_line);
		tvconste = (TextView) findViewById(R.id.tv_user_conste);
		imgsex = (TextView) findViewById(R.id.sharetask_usersex);
		mTask2Wb = findViewById(R.id.tv_share_task0);
		mTask2Wx_1 = findViewById(R.id.tv_share_task1);
		mTask2Wx_2 = findViewById(R.id.tv_share_task2);
		mTask2qq = findViewById(R.id.tv_share_task3);
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setButtonText("确定");
		// Only the buttons for the selected task become visible and get a listener. Hidden buttons
		// never receive clicks.
		if (mType != null) {
			if (mType.equals(OtherContants.TASKS[2])) {
				mTask2Wb.setVisibility(View.VISIBLE);
				mTask2Wb.setOnClickListener(this);
				mTask2Wx_1.setVisibility(View.GONE);
				mTask2Wx_2.setVisibility(View.GONE);
				mTask2qq.setVisibility(View.GONE);
			} else if (mType.equals(OtherContants.TASKS[3])) {
				mTask2Wb.setVisibility(View.GONE);
				mTask2Wx_1.setVisibility(View.VISIBLE);
				mTask2Wx_2.setVisibility(View.VISIBLE);
				mTask2qq.setVisibility(View.GONE);
				mTask2Wx_1.setOnClickListener(this);
				mTask2Wx_2.setOnClickListener(this);

			} else if (mType.equals(OtherContants.TASKS[4])) {
				mTask2Wb.setVisibility(View.GONE);
				mTask2Wx_1.setVisibility(View.GONE);
				mTask2Wx_2.setVisibility(View.GONE);
				mTask2qq.setVisibility(View.VISIBLE);
				mTask2qq.setOnClickListener(this);
			}
		}
	}

	/**
	 * Runs once in onCreate with the stored user, and again from onSuccess after the server
	 * profile has been copied in.
	 */
	private void initData() {
		userIcon.load(
				Constant.BuildIconUrl.getIconUrl(user.getWebIcon()),
				user.getDefaultIconRID());
		mTvName.setText(user.getName());

		// Age falls back in order. A non-null, non-zero age is used as is. Otherwise the text
		// before the first dash of the birthday is read as a year and subtracted from the current
		// year, without month or day. With no birthday, "0" is shown. A non-numeric year part
		// makes Integer.valueOf throw.
		if (user.getAge() != null && user.getAge() != 0) {
			imgsex.setText(user.getAge() + "");
		} else {
			if (StringUtils.isNotEmpty(user.getBirthday())) {
				String[] birth = user.getBirthday().split("-");
				if (birth != null && birth[0] != null) {
					int currentYear = Calendar.getInstance().get(
							Calendar.YEAR);
					int age = currentYear - Integer.valueOf(birth[0]);
					imgsex.setText(new StringBuilder(String.valueOf(age))
							.toString());
				}
			} else {
				imgsex.setText("0");
			}
		}
		// The constellation text and its split line are shown or hidden together.
		if (user.getConstellation() != null) {
			tvconste.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tvconste.setText(user.getConstellation());
		} else {
			tvconste.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// Sex "0" gets the female background and icon. Every other value gets the male ones.
		if (user.getSex().equals("0")) {
			imgsex.setBackgroundResource(R.drawable.female_bg);
			Drawable myImage = getResources().getDrawable(
					R.drawable.icon_fmen);
			// setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
			// to its minimum width and height.
			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			imgsex.setCompoundDrawables(myImage, null, null, null);
		} else {
			imgsex.setBackgroundResource(R.drawable.male_bg);
			Drawable myImage = getResources().getDrawable(
					R.drawable.icon_man);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			imgsex.setCompoundDrawables(myImage, null, null, null);
		}
	}

	/**
	 * Any exception from showing the progress dialog is swallowed, so the reward request is still
	 * sent. onSuccess tells the reward kinds apart by the URL passed here.
	 */
	private void getShareReward(String url) {
		try {
			showProgressDialog("加载中...");
		} catch (Exception e) {
		}
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		requester.execute(url, this);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.tv_share_task0:
			share2Wb();
			break;
		case R.id.tv_share_task1:
			share2Wx();
			break;
		case R.id.tv_share_task2:
			share2WXCircle();
			break;
		case R.id.tv_share_task3:
			share2Qzone();
			break;
		}

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// The code is compared as the string "200". Any other code, for any URL, is shown through
		// ReturnCodeUtil.
		if (code.equals("200")) {
			if (url.equals(URLConstant.USER_ALL_INFO)) {
				String dataString = JSON.parseObject((String) data)
						.getJSONObject("userNewInfo").toJSONString();
				friend = JSON.parseObject(dataString, Friend.class);
				if (friend != null) {
					// Only age, sex, birthday and constellation are copied from the server
					// profile. The updated user is saved to the database before the card is
					// redrawn.
					user.setAge(friend.getAge());
					user.setSex(friend.getSex());
					user.setBirthday(friend.getBirthday());
					user.setConstellation(friend.getConstellation());
					UserDBManager.getManager().modifyProfile(user);
				}
				
				initData();
			} else if (url.equals(URLConstant.SHARETOWX_FRIEND)) {
				customDialog.setMessage("分享成功,奖励已经发放!");
				customDialog.show();
			} else if (url.equals(URLConstant.SHARETOQQ_ZONE)) {
				customDialog.setMessage("分享成功,奖励已经发放!");
				customDialog.show();
			} else if (url.equals(URLConstant.SHARETOWB)) {
				customDialog.setMessage("分享成功,奖励已经发放!");
				customDialog.show();
			}
		} else {
			ReturnCodeUtil.showToast(code);
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
	}

	private List<RewardGiftBean> giftList;

	public void onRequest(String url) {
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void share2WXCircle() {
		// The listener is removed so repeated taps cannot start a second post. It is restored in
		// onComplete whatever the result.
		mTask2Wx_2.setOnClickListener(null);
		UMWXHandler wxCircleHandler = new UMWXHandler(this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// setToCircle(true) makes this WeChat handler post to Moments rather than to a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia
				.setTitle(OtherContants.INVIDECONSTANTTITLESTRING + OtherContants.INVIDECONSTANTSTRING);
		circleMedia.setShareContent(OtherContants.INVIDECONSTANTSTRING);
		circleMedia.setShareImage(localImage);
		circleMedia.setTargetUrl(mInvitecode_show);
		mController.setShareMedia(circleMedia);
		mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						Toast.makeText(mContext, "开始分享.", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						mTask2Wx_2.setOnClickListener(ShareTaskActivity.this);
						// Only eCode 200 triggers the reward request. -101 adds an authorisation
						// hint to the failure toast, and any other code shows the plain failure
						// text.
						if (eCode == 200) {
							getShareReward(URLConstant.SHARETOWX_FRIEND);
						} else {
							String eMsg = "";
							if (eCode == -101) {
								eMsg = "没有授权";
							}
							Toast.makeText(mContext, "分享失败" + eMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 分享到QQ空间
	 */
	public void share2Qzone() {
		// Same guard as the Moments share: the QQ Zone button stays inactive until onComplete puts
		// its listener back.
		mTask2qq.setOnClickListener(null);
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(OtherContants.INVIDECONSTANTSTRING);
		qzone.setTargetUrl(mInvitecode_show);
		qzone.setTitle(OtherContants.INVIDECONSTANTTITLESTRING);
		qzone.setShareMedia(localImage);
		mController.setShareMedia(qzone);
		mController.postShare(this, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Toast.makeText(mContext, "开始分享.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				mTask2qq.setOnClickListener(ShareTaskActivity.this);
				if (eCode == 200) {
					getShareReward(URLConstant.SHARETOQQ_ZONE);

				} else {
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/** 分享到微信 */
	public void share2Wx() {
		// The WeChat chat button is disabled until onComplete, and it reports to the same reward
		// URL as Moments.
		mTask2Wx_1.setOnClickListener(null);
		UMWXHandler wxHandler = new UMWXHandler(this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(OtherContants.INVIDECONSTANTSTRING);
		weixinContent.setTitle(OtherContants.INVIDECONSTANTTITLESTRING);
		weixinContent.setTargetUrl(mInvitecode_show);
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);
		mController.postShare(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Toast.makeText(mContext, "开始分享.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				mTask2Wx_1.setOnClickListener(ShareTaskActivity.this);
				if (eCode == 200) {
					getShareReward(URLConstant.SHARETOWX_FRIEND);
				} else {
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 分享到QQ
	 */
	public void share2QQ() {
		// Unlike the other share methods, this one neither toggles a button listener nor requests
		// a reward. Success only shows a toast.
		mController.setShareContent(OtherContants.INVIDECONSTANTSTRING);
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(OtherContants.INVIDECONSTANTSTRING);
		qqShareContent.setTitle(OtherContants.INVIDECONSTANTTITLESTRING);
		qqShareContent.setShareImage(new UMImage(this, R.drawable.icon_200));
		qqShareContent.setTargetUrl(mInvitecode_show);
		mController.setShareMedia(qqShareContent);
		mController.postShare(this, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Toast.makeText(mContext, "开始分享.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					 Toast.makeText(mContext, "分享成功.",
					 Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "分享失败 ", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	private void share2Wb() {
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		// Sharing proceeds only when the Weibo app is installed. Otherwise the dialog asks the
		// user to install it.
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		if (isInstalledWeibo) {
			SinaShareContent shareContent = new SinaShareContent();
			// For Weibo the invite link is appended to the body text, and it is also set as the
			// target URL.
			shareContent.setShareContent(OtherContants.INVIDECONSTANTSTRING
					+ mInvitecode_show);
			shareContent.setTitle(OtherContants.INVIDECONSTANTTITLESTRING);
			shareContent.setShareImage(localImage);
			shareContent.setTargetUrl(mInvitecode_show);
			mController.setShareMedia(shareContent);
			// The Sina SSO handler is set on every share, so a login started by this post can be
			// completed in onActivityResult.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.postShare(mContext, SHARE_MEDIA.SINA,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
							// Here the button is disabled in onStart, once the SDK reports the
							// share has begun, rather than before postShare.
							mTask2Wb.setOnClickListener(null);
							Toast.makeText(mContext, "开始分享.",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							mTask2Wb.setOnClickListener(ShareTaskActivity.this);
							if (eCode == 200) {
								Toast.makeText(mContext, "分享成功.",
										Toast.LENGTH_SHORT).show();
								getShareReward(URLConstant.SHARETOWB);
							} else {
								Toast.makeText(mContext, "分享失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		} else {
			customDialog.setMessage("您还没安装微博客户端,请先安装");
			customDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are forwarded only for the Weibo task. The SSO handler is looked up by request
		// code, and a null handler means the result did not come from SSO.
		if (mType != null && mType.equals(OtherContants.TASKS[2])) {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Last profile parsed from the USER_ALL_INFO response. It stays null until that request
	 * succeeds.
	 */
	public Friend friend;
}
