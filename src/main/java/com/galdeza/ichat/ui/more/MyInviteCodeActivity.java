/*
 * Shows the current user's invite card: a QR code for a registration link that carries the user's
 * encoded phone and user id, plus the avatar, name, sex and age badge, constellation and three
 * invite counters. initViews builds the link and the QR code once, from onCreate. intData sends
 * three HTTP requests again on every onResume. All three take their parameters from
 * getRequestParams and return through onSuccess, which chooses a branch by url. The referrer
 * response sets mHashRefereesId, which decides where the top-right button leads. Other buttons
 * share the link to social platforms or put it into an SMS draft.
 */
package com.galdeza.ichat.ui.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.AppUtils;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.framework.tools.Des3;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.trendcenter.FriendChooseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;
import com.galdeza.image.util.MD5;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own HTTP callback, so responses update the views
 * that initViews found.
 */
public class MyInviteCodeActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	private Button btnBack;
	private Button btnRigth;
	private User self;
	/**
	 * Screen width in pixels, read in initViews and used only to size the QR code.
	 */
	private int Width = 0;
	private ImageView ivMyQrCode;
	private TextView directFriendNum;
	private TextView yesterdayFriendNum;
	private TextView associateFriendNum;
	private Bitmap mBitmap;
	private TextView userSexTv;
	private TextView userConstellationTv;
	/**
	 * The full link is mInvitecode_show plus "&codenum=" and the user id. It is encoded in the QR
	 * code, names the cached PNG, keys the share service and is used as the share target URL. It
	 * stays null only if building it in initViews threw.
	 */
	private String mInvitecode;
	/**
	 * The link with only the encoded phone. The text field shows it, and the WeChat titles append
	 * it.
	 */
	private String mInvitecode_show;
	UMSocialService mController;
	HttpAPIRequester requester;
	/**
	 * 是否被填写邀请码，如果被填写，把该值true，按钮就显示推荐人，或者可以点击自己是否被填写邀请码
	 */
	private boolean mHashRefereesId = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);
		self = UserDBManager.getManager().getCurrentUser();
		requester = HttpAPIRequester.getInstance();
		// This flag is reset only here. Once a referrer response sets it to true, it stays true
		// for this instance.
		mHashRefereesId = false;
		// initViews reads the name, icon and sex from self, so self must be loaded above first.
		initViews();
	}
	/**
	 * 添加数据或刷新
	 *
	 */
	private void intData(){
		/**
		 * 获取推荐人数据
		 */
		requester.execute(null,null,URLConstant.USER_CHECKINVITESTATUS,this);
		// onSuccess tells the responses apart by url. Each request sends the userId from
		// getRequestParams. Only the full-info request passes a String type; the other two pass
		// null.
		requester.execute(null,null,URLConstant.INVITE_FRIEND_NUM,this);
		requester.execute(new TypeReference<String>(){}.getType(),null,URLConstant.USER_ALL_INFO,this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here, not in onCreate, refreshes the counters, referrer and profile each time
		// the screen returns, for example after InviteActivity closes.
		intData();
	}

	private void initViews() {
		Width = PixelUtil.getWidth(this);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		btnRigth = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		// The cap of 100dp, a single line and a middle ellipsis keep a long referrer remark from
		// the server inside the title bar.
		btnRigth.setMaxWidth(PixelUtil.dp2px(this, 100));
		btnRigth.setSingleLine(true);
		btnRigth.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		btnRigth.setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("二维码名片");
		((TextView) findViewById(R.id.tv_my_nickname)).setText(self.getName());
		((CornerImageView) findViewById(R.id.iv_my_icon)).load(
				Constant.BuildIconUrl.getIconUrl(self.getWebIcon()),
				self.getDefaultIconRID());
		ivMyQrCode = (ImageView) findViewById(R.id.iv_my_qrcode);
		directFriendNum = (TextView) findViewById(R.id.directfriend_num);
		yesterdayFriendNum = (TextView) findViewById(R.id.yesterday_addfriend_num);
		associateFriendNum = (TextView) findViewById(R.id.associate_friend_num);
		userSexTv = (TextView) findViewById(R.id.myinvite_usersex);
		userConstellationTv = (TextView) findViewById(R.id.myinvite_constellation_tv);
		try {
			// The phone is encoded with Des3.encode. For an encoded phone E and id 42, the full
			// link becomes USER_TOREGISTERBYIE + "?phone=E&codenum=42".
			mInvitecode_show = (URLConstant.USER_TOREGISTERBYIE
					+ "?phone="
					+ Des3.encode(
							UserDBManager.getManager().getCurrentUser()
									.getPhone(), "PLACEHOLDER_DES3_KEY_24B"));
			mInvitecode = (mInvitecode_show + "&codenum=" + UserDBManager
					.getManager().getCurrentUser().getId());
			if (mInvitecode != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes the logo at half its width and height, a quarter of the
				// pixels, for the smaller QR code used here.
				options.inSampleSize = 2;
				Bitmap bmLogo = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_about, options);
				// The QR code is square with Width*2/5 per side: a 1080 px wide screen gives
				// 1080*2/5 = 432 px. AppUtils.toConformBitmap combines it with the logo.
				mBitmap = AppUtils
						.toConformBitmap(
								BitmapUtil.createQrCode(mInvitecode,
										Width * 2 / 5, Width * 2 / 5), bmLogo);
				ivMyQrCode.setImageBitmap(mBitmap);
				// 将生成的二维码 保存到本地
				File f = FileUtil.getFilePath(Constant.CACHE_DIR + "/", MD5.Md5(mInvitecode) + ".png");
				FileUtil.saveFile(f, mBitmap);
				EditText tvInviteCode = ((EditText) findViewById(R.id.tv_invitecode));
				// The field shows the link without codenum; only the QR code, the shares and the
				// SMS carry the user id.
				tvInviteCode.setCursorVisible(false);
				tvInviteCode.setText(mInvitecode_show);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.findViewById(R.id.btn_share_invite).setOnClickListener(this);
		this.findViewById(R.id.btn_sendmsg_invite).setOnClickListener(this);
		// The social share service is keyed by the full link string.
		mController = UMServiceFactory.getUMSocialService(mInvitecode);
		// Sex "0" gets the female background and icon, "1" gets the male ones, and any other value
		// keeps the layout default. setBounds is required because setCompoundDrawables draws with
		// the drawable's own bounds, unlike setCompoundDrawablesWithIntrinsicBounds.
		if (self.getSex().equals("0")) {
			userSexTv.setBackgroundResource(R.drawable.female_bg);
			Drawable myImage = getResources().getDrawable(R.drawable.icon_fmen);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			userSexTv.setCompoundDrawables(myImage, null, null, null);
		} else if (self.getSex().equals("1")) {
			userSexTv.setBackgroundResource(R.drawable.male_bg);
			Drawable myImage = getResources().getDrawable(R.drawable.icon_man);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			userSexTv.setCompoundDrawables(myImage, null, null, null);
		}
		findViewById(R.id.lin_directfriend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.lin_directfriend:
			// intent is an inherited field. Here it opens the friend chooser with frominvite set
			// to true.
			intent = new Intent(this, FriendChooseActivity.class);
			intent.putExtra("frominvite", true);
			startActivity(intent);
			break;

		case R.id.btn_share_invite:
			// Builds the whole share setup on each tap: common text and image, the Sina content,
			// the QQ and Qzone handlers, the WeChat and WeChat Circle handlers, then the circle
			// content.
			mController.setShareContent(OtherContants.INVIDECONSTANTTITLESTRING
					+ OtherContants.INVIDECONSTANTSTRING);
			UMImage localImage = new UMImage(this, R.drawable.icon_200);
			mController.setShareImage(localImage);
			mController.setShareContent(OtherContants.INVIDECONSTANTTITLESTRING
					+ OtherContants.INVIDECONSTANTSTRING);
			mController.setShareMedia(localImage);
			// Removes these platforms from the share panel before it opens.
			mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
					SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ);
			SinaShareContent shareContent = new SinaShareContent();
			shareContent
					.setShareContent(OtherContants.INVIDECONSTANTTITLESTRING
							+ OtherContants.INVIDECONSTANTSTRING);
			shareContent.setTitle(OtherContants.INVIDECONSTANTTITLESTRING);
			shareContent.setShareImage(localImage);
			mController.setShareMedia(shareContent);
			mController.getConfig().setSsoHandler(
					new SinaSsoHandler());
			// 添加QQ和Qzone
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
					"QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
			qqSsoHandler.addToSocialSDK();
			// 这里添加APPID和APPKEY
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
					"QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
			// A target URL is set only when the link was built.
			if (mInvitecode != null)
				qZoneSsoHandler.setTargetUrl(mInvitecode);
			qZoneSsoHandler.addToSocialSDK();
			UMWXHandler wxHandler = new UMWXHandler(this,
					"WX_APP_ID_PLACEHOLDER", "WX_APP_SECRET_PLACEHOLDER");
			wxHandler.setTitle(OtherContants.INVIDECONSTANTTITLESTRING
					+ OtherContants.INVIDECONSTANTSTRING + mInvitecode_show);
			if (mInvitecode != null) {
				wxHandler.setTargetUrl(mInvitecode);
				F.e(mInvitecode);
			}
			wxHandler.addToSocialSDK();

			UMWXHandler wxCircleHandler = new UMWXHandler(this,
					"WX_APP_ID_PLACEHOLDER", "WX_APP_SECRET_PLACEHOLDER");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setTitle(OtherContants.INVIDECONSTANTTITLESTRING
					+ OtherContants.INVIDECONSTANTSTRING + mInvitecode_show);
			circleMedia.setShareContent(OtherContants.INVIDECONSTANTSTRING);
			circleMedia.setShareImage(localImage);
			if (mInvitecode != null) {
				circleMedia.setTargetUrl(mInvitecode);
			}
			// 设置朋友圈分享的内容
			mController.setShareMedia(circleMedia);
			// openShare comes last so the panel uses all the content and handlers registered
			// above.
			mController.openShare(this, false);
		break;
		case R.id.btn_sendmsg_invite:
			// The SMS body starts with the full link, including codenum, followed by the invite
			// title and text.
			sendSMS(mInvitecode + OtherContants.INVIDECONSTANTTITLESTRING
					+ OtherContants.INVIDECONSTANTSTRING);
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// With a known referrer, the button opens the referrer's detail page; otherwise it
			// opens InviteActivity.
			if (mHashRefereesId) {
				intent.setClass(this, UserDetailActivity.class);
				// Uses the local Friend record's id when the referrer is in the friend table;
				// otherwise it passes the referrer's user id.
				Friend friend = FriendDBManager.getManager()
						.queryFriendByUserId(self.getRefereesId());
				if (friend != null) {
					intent.putExtra("friendId", friend.getId());
				} else {
					intent.putExtra("friendId", self.getRefereesId());
				}
			} else {
				intent.setClass(this, InviteActivity.class);
			}
			startActivity(intent);
			break;
		}

	}

	/**
	 * 发送短信
	 *
	 * @param msg
	 */
	private void sendSMS(String msg) {
		// "smsto:" with no number opens an SMS compose screen where the user picks the recipient.
		// sms_body fills in the text.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// apiParams is a shared inherited map, so it is cleared first to stop keys from an earlier
		// request being sent. Each request from this screen sends only userId = self.keyId.
		apiParams.clear();
		apiParams.put("userId", self.keyId);
		return apiParams;
	}
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Runs for every successful response, whatever its url.
		hideProgressDialog();
		// Type "1" with both remark and refereesId marks a known referrer and shows the remark on
		// the button. Type "3" shows the button labelled 推荐人, and the flag stays false. Other
		// types leave the button unchanged.
		if (url.equals(URLConstant.USER_CHECKINVITESTATUS)){

			F.out(data+"");
			if(data != null){
				try {
					JSONObject ob= new JSONObject((String) data);
					if(ob.has("type")){
						String type=ob.getString("type");
						if("1".equals(type)){
							if(ob.has("remark") && ob.has("refereesId")){
								mHashRefereesId = true;
								btnRigth.setVisibility(View.VISIBLE);
								btnRigth.setText(ob.getString("remark"));
								// The referrer id is stored on self and written through
								// UserDBManager, so it is also kept locally.
								self.setRefereesId(ob.getString("refereesId"));
								UserDBManager.getManager().insert(self);
							}
						}else if("3".equals(type)){
							/**
							 * 发送邀请码
							 */
							btnRigth.setVisibility(View.VISIBLE);
							btnRigth.setText("推荐人");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// All three counts are read before any label is set. A missing key throws, so all three
		// labels keep their previous text.
		if (url.equals(URLConstant.INVITE_FRIEND_NUM)) {
			try {
				JSONObject ob= new JSONObject((String) data);
				int directFriend=ob.getInt("directFriendNum");
				int relevanceFriend=ob.getInt("relevanceFriendNum");
				int yesAddFriend=ob.getInt("yesAddFriendNum");
				directFriendNum.setText(directFriend+"");
				yesterdayFriendNum.setText(yesAddFriend+"");
				associateFriendNum.setText(relevanceFriend+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
		if (url.equals(URLConstant.USER_ALL_INFO)) {
			if (data != null) {
				try {
					// userNewInfo holds a JSON string inside the response, so it is parsed a
					// second time below.
					JSONObject obj = new JSONObject((String) data);
					if (obj != null) {
						if (obj.has("userNewInfo")) {
							String dataString = obj.getString("userNewInfo");
							JSONObject obj1 = new JSONObject(dataString);
							String constellation = "";
							if (obj1.has("constellation")) {
								constellation = obj1
										.getString("constellation");
							}

							String age = "";
							if (obj1.has("age")) {
								age = obj1.getString("age");
							}

							// The constellation text and its divider line are shown or hidden
							// together.
							if (constellation != null
									&& StringUtils.isNotEmpty(constellation)) {
								findViewById(R.id.myinvite_line).setVisibility(View.VISIBLE);
								userConstellationTv.setVisibility(View.VISIBLE);
								userConstellationTv.setText(constellation);
							} else {
								findViewById(R.id.myinvite_line).setVisibility(View.GONE);
								userConstellationTv.setVisibility(View.GONE);
							}
							// The badge shows the server age when it is non-empty and not "0";
							// otherwise it is computed from the birthday.
							if (StringUtils.isNotEmpty(age)
									&& !age.equals("0")) {
								userSexTv.setText(age);
							} else if (obj1.has("birthday")) {
								String birthday = obj1.getString("birthday");
								if (StringUtils.isNotEmpty(birthday)) {
									try {
										// Only the text before the first "-" is used as the year.
										// Age is the current year minus that year, so a year 25
										// below the current one shows 25. A result of zero or
										// less, or a year that fails to parse, leaves the text
										// unchanged.
										String[] birth = birthday.split("-");
										if (birth != null && birth[0] != null) {
											Calendar calendar = Calendar
													.getInstance();
											int currentYear = calendar
													.get(Calendar.YEAR);
											int ageYears = currentYear
													- Integer.valueOf(birth[0]);
											if (ageYears > 0) {
												userSexTv.setText(ageYears
														+ "");
											}
										}
									} catch (Exception e) {

									}
								}
							}
							// Same styling as in initViews, but driven by the server's sex value,
							// so it replaces the locally chosen style.
							if (obj1.has("sex")) {
								String sex = obj1.getString("sex");
								if (sex.equals("0")) {
									userSexTv
											.setBackgroundResource(R.drawable.female_bg);
									Drawable myImage = getResources()
											.getDrawable(R.drawable.icon_fmen);
									myImage.setBounds(0, 0,
											myImage.getMinimumWidth(),
											myImage.getMinimumHeight());
									userSexTv.setCompoundDrawables(myImage,
											null, null, null);
								} else if (sex.equals("1")) {
									userSexTv
											.setBackgroundResource(R.drawable.male_bg);
									Drawable myImage = getResources()
											.getDrawable(R.drawable.icon_man);
									myImage.setBounds(0, 0,
											myImage.getMinimumWidth(),
											myImage.getMinimumHeight());
									userSexTv.setCompoundDrawables(myImage,
											null, null, null);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Nothing is shown when a request starts, and failures are ignored, so the views keep their
	 * last values.
	 */
	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onFailed(Exception e, String url) {

	}

	}
