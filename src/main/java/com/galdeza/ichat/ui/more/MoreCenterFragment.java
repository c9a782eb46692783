/*
 * Backs the personal-center tab of HomeActivity: it shows the current user's name, account and
 * avatar, opens the personal screens from its buttons, and offers logout and exit through an
 * action sheet. Each resume, and each profile-changed broadcast, reloads the user from
 * UserDBManager and asks the server whether the user is a partner, which toggles the partner row,
 * while the boss-assistant row follows the user's boss flag. A full-screen popup with the partner
 * agreement page sends the user's accept or decline choice. An accepted agreement is saved to the
 * local user and opens PartnersActivity. All requests share the base class's apiParams and report
 * back to onSuccess or onFailed by URL.
 */
package com.galdeza.ichat.ui.more;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.broadcasts.IBroadcastReceiverCallBackImple;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.component.ActionSheet;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.GuideDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.base.ChatBaseFragment;
import com.galdeza.ichat.ui.more.mall.IntegrationMallActivity;
import com.galdeza.ichat.ui.more.newgift.NewGiftManagerActivity;
import com.galdeza.ichat.ui.more.newwallet.NewWalletActivity;
import com.galdeza.ichat.ui.trendcenter.PartnersActivity;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.PreferenceUtils;

import java.util.List;
import java.util.Map;

public class MoreCenterFragment extends ChatBaseFragment implements View.OnClickListener, HttpAPIResponser {
	/**
	 * Set in onAttach, which runs before onCreate and onViewCreated; these use it to register the
	 * receiver and to build the sheet and popup.
	 */
	private HomeActivity activity;

	private WebImageView ivMyIcon;
	private TextView tvMyNickname, tvMyAccount;
	private HttpAPIRequester mRequester;
	private User user;
	private ActionSheet actionDialog;
	private PopupWindow popupWindow;
	private TextView cancel_tv, confirm_tv;
	private WebView webView;
	private View layoutBossAssistant, layoutPartner;
	/**
	 * Cell id of the logout entry in the action sheet; exit uses this value plus one, matching the
	 * ids 1 and 2 passed to addButton.
	 */
	final int ACTION_SHEET_ABOUT_BUTTON = 1;
	/**
	 * Choice sent with the last agreement request, 0 for decline and 1 for accept; onSuccess reads
	 * it to decide what to do with the reply.
	 */
	private int agreeOrdisagree;
	/**
	 * Shared by the navigation branches in onClick; branches other than the profile one only
	 * change its target class, so extras put on it earlier stay on it.
	 */
	private Intent intent = new Intent();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_more_center, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_my_profile).setOnClickListener(this);
		findViewById(R.id.btn_my_qrcode).setOnClickListener(this);
		// The sheet reports cell clicks to this fragment's onClick with the ids given below.
		actionDialog = ActionSheet.create(activity);
		actionDialog.setOnCellClickListener(this);
		actionDialog.addButton("退出登陆", R.layout.action_sheet_red_button, 1);
		actionDialog.addButton("退出程序", R.layout.action_sheet_red_button, 2);
		actionDialog.hideCancelButton();
		ivMyIcon = (WebImageView) findViewById(R.id.iv_personal_profile);
		initPopWin();
		initViews();
		mRequester = HttpAPIRequester.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (HomeActivity) activity;
	}

	private void initViews() {
		ivMyIcon = (WebImageView) findViewById(R.id.iv_personal_profile);
		tvMyNickname = (TextView) findViewById(R.id.tv_my_nickname);
		tvMyAccount = (TextView) findViewById(R.id.tv_my_account);

		findViewById(R.id.btn_my_wallet).setOnClickListener(this);
		findViewById(R.id.btn_gift_manage).setOnClickListener(this);
		findViewById(R.id.btn_invite).setOnClickListener(this);
		findViewById(R.id.btn_boss_assistant).setOnClickListener(this);
		findViewById(R.id.btn_common_problem).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_partner).setOnClickListener(this);
		findViewById(R.id.btn_integral_mall).setOnClickListener(this);

		layoutPartner = findViewById(R.id.layout_partner);
		layoutBossAssistant = findViewById(R.id.layout_boss_assistant);
	}

	/**
	 * Builds the agreement popup once, and the agreement page starts loading into the WebView
	 * here. The popup's left and right buttons are routed to onClick, where they send the decline
	 * or accept choice.
	 */
	private void initPopWin() {
		View v = activity.getLayoutInflater().inflate(R.layout.parterner_xieyi_layout, null);
		cancel_tv = (TextView) v.findViewById(R.id.popupwin_LeftBtn);
		confirm_tv = (TextView) v.findViewById(R.id.popupwin_RightBtn);
		webView = (WebView) v.findViewById(R.id.partner_web);
		WebSettings setting = webView.getSettings();
		setting.setUseWideViewPort(true);
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getHitTestResult();
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(URLConstant.AGREEMENT_PARTNERS_PATH);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		cancel_tv.setOnClickListener(this);
		confirm_tv.setOnClickListener(this);
	}

	public void onShow() {
		checkAndShowTips();
	}

	private void checkAndShowTips() {
		// The flag is cleared before the guide appears, so the tip is shown only on the first call
		// while the stored flag is still true.
		if (PreferenceUtils.getPrefBoolean(activity, "isFirstMoreCenter", true)) {
			PreferenceUtils.setPrefBoolean(activity, "isFirstMoreCenter", false);
			new GuideDialog(activity).showMagrinTopAndRight(PixelUtil.dp2px(activity, 30.0F), PixelUtil.dp2px(activity, 30.0F), R.drawable.tip_more_center);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAppBroadcastReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so profile-change broadcasts refresh the view
		// for the fragment's whole life, not only while it is visible.
		registerAppBroadcastReceiver();
	}

	private void registerAppBroadcastReceiver() {
		BroadcastReceiverUtils.registerMessageReceiver(activity, "com.galdeza.cim.USER_PROFILE_CHANGED", new IBroadcastReceiverCallBackImple() {

			@Override
			public void onChange(Bundle mBundle) {
				setData();
			}
		});
	}

	private void unregisterAppBroadcastReceiver() {
		BroadcastReceiverUtils.unRegisterMessageReceiver(activity, "com.galdeza.cim.USER_PROFILE_CHANGED");
	}

	/**
	 * Rereads the user from the database rather than using the cached field, so edits made on
	 * other screens show up. The partner-status reply arrives later in onSuccess and only then
	 * sets the partner row, while the boss row is set at once from the user.
	 */
	private void setData() {
		user = UserDBManager.getManager().getCurrentUser();
		tvMyNickname.setText(user.getName());
		tvMyAccount.setText(user.account);
		ivMyIcon.load(Constant.BuildIconUrl.getIconUrl(user.getWebIcon()), user.getDefaultIconRID());
		apiParams.clear();
		apiParams.put("userId", user.keyId);
		mRequester.execute(null, null, URLConstant.PARTNERS_ISCOOPERATE, this);// 合作
		hideProgressDialog();
		if (user.isBoss()) {
			layoutBossAssistant.setVisibility(View.VISIBLE);
		} else {
			layoutBossAssistant.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// These two cases come from the action sheet cells, not from layout views.
			case ACTION_SHEET_ABOUT_BUTTON:
				actionDialog.dismiss();
				doLogout();
				break;
			case ACTION_SHEET_ABOUT_BUTTON + 1:
				actionDialog.dismiss();
				doExit();
				break;
			case R.id.btn_my_profile:// 我的资料
				// A new Intent replaces the shared one so that the friendId extra, the current
				// user's id, goes to the profile screen.
				intent = new Intent(activity, MyProfileActivity.class);
				intent.putExtra("friendId", GaldezaApplication.getInstance().getCurrentUser().getId());
				startActivity(intent);
				break;
			case R.id.btn_my_qrcode:// 我的二维码
				intent.setClass(activity, MyQrCodeActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_integral_mall:// 积分商城
				intent.setClass(activity, IntegrationMallActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_gift_manage:// 礼品管理
				intent.setClass(activity, NewGiftManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_my_wallet:// 我的钱包
				intent.setClass(activity, NewWalletActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_invite:// 我的邀请码
				intent.setClass(activity, MyInviteCodeActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_partner:// 合作
				intent.setClass(activity, PartnersActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_boss_assistant:// 老总助理
				intent.setClass(activity, ImBossActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_feedback:// 反馈建议
				intent.setClass(activity, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_common_problem:// 常见问题
				intent.setClass(activity, CommonQuestionActitvity.class);
				startActivity(intent);
				break;
			case R.id.btn_setting:// 设置
				intent.setClass(activity, SettingActivity.class);
				startActivity(intent);
				break;
			// Left declines and right accepts; the choice is stored before the request so
			// onSuccess can act on it.
			case R.id.popupwin_LeftBtn:
				showProgressDialog("加载中...");
				agreeOrdisagree = 0;
				partnerAgreement();
				break;
			case R.id.popupwin_RightBtn:
				showProgressDialog("加载中...");
				agreeOrdisagree = 1;
				partnerAgreement();
				break;
		}
	}

	/**
	 * Reads the user id fresh from the database; the parameters stay in apiParams, which
	 * getRequestParams returns unchanged.
	 */
	private void partnerAgreement() {
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
		apiParams.put("agreementStatus", agreeOrdisagree);
		mRequester.execute(URLConstant.PARTNERS_AGREEMENT, this);
	}

	/**
	 * Turns off CIM user authorization and closes every activity, then cancels the repeating
	 * location alarm and stops the location service. The PendingIntent is rebuilt with the same
	 * service intent and request code 0 because AlarmManager.cancel removes alarms whose intent
	 * matches by Intent.filterEquals.
	 */
	public void doExit() {
		CIMConnectorManager.setUserAuth(false);
		actionDialog.dismiss();
		GaldezaApplication.finishAllActivity();
		Intent locateReceiverIntent = new Intent(activity, CycleLocateService.class);
		PendingIntent locatePendingIntent = PendingIntent.getService(activity, 0, locateReceiverIntent, 0);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// 取消定位闹钟
		alarmManager.cancel(locatePendingIntent);
		activity.stopService(new Intent(activity, CycleLocateService.class));
	}

	public void doLogout() {
		activity.doLogout();
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if (url.equals(URLConstant.PARTNERS_ISCOOPERATE)) {
			if (code.equals("200")) {
				String cooperate = JSONObject.parseObject(data.toString()).getString("cooperate");
				if ("1".equals(cooperate)) {
					layoutPartner.setVisibility(View.VISIBLE);
				} else {
					layoutPartner.setVisibility(View.GONE);
				}
			}
		}
		if (url.equals(URLConstant.PARTNERS_AGREEMENT)) {
			if (code.equals("200")) {
				// Accepting marks the cached user with agreement status "1", stores it through
				// insert and opens the partner screen with the shared intent; declining only
				// closes the popup.
				if (agreeOrdisagree == 1) {
					popupWindow.dismiss();
					user.setAgreementStatus("1");
					UserDBManager.getManager().insert(user);
					intent.setClass(activity, PartnersActivity.class);
					startActivity(intent);
				} else if (agreeOrdisagree == 0) {
					popupWindow.dismiss();
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Every failed request, whatever its URL, gets the same network-error toast.
		hideProgressDialog();
		showToask("网络连接失败,请检查网络！");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Unlike the phone-number screen, no key is added here; each caller fills apiParams
		// itself.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}
}
