/*
 * A dialog that shows one gift package and lets the user claim it. The package is looked up in the
 * local package table by its id. setPackageStatus fills in the sender, the wishes and the avatar,
 * then picks an open, expired, taken or closed state from a server code. Tapping the open image
 * sends a claim request over the CIM connection and shows progress on the hosting
 * GroupChatActivity. A timer then resends once after 10 s, and reports failure after another 10 s
 * if that progress dialog is still showing. The open and detail click paths both read the package
 * that setPackageStatus stored, so setPackageStatus must run first.
 */
package com.galdeza.ichat.ui.more.newwallet.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.JcoinPackageInfo;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.JcoinPackageInfoDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

/**
 * @ClassName: OpenPacketDialog
 * @Description: 拆礼包对话框
 * 
 */
public class OpenPacketDialog extends Dialog implements View.OnClickListener ,OnMessageSendListener {

	// 头像、用户名、是否可以拆、拆还是不拆、祝福语、仅看自己
	private TextView wishes, lookOther, userName, packetStatus;
	private ImageView userIcon, isCanOpen;

	private Context context;
	private DisplayImageOptions options;

	/**
	 * Set by setPackageStatus from the local table and read by both click paths.
	 */
	private JcoinPackageInfo jpi;
	/**
	 * Created on the first open and then reused, so the timed resend sends the same message again
	 * with a fresh date.
	 */
	private MsgBody body;

	public OpenPacketDialog(Context context) {

		super(context, R.style.custom_dialog);

		setContentView(R.layout.openpacket_dialog);

		this.context = context;

		initUI();

		// Avatar corner radius of 75 dp, converted to pixels for this screen's density.
		int roundPixels = PixelUtil.dp2px(context, 75);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.default_avatar_r)
				.showImageForEmptyUri(R.drawable.default_avatar_r)
				.showImageOnFail(R.drawable.default_avatar_r)
				.displayer(new RoundedBitmapDisplayer(roundPixels)).build();

	}

	private void initUI() {

		userIcon = (ImageView) findViewById(R.id.iv_usericon);
		userName = (TextView) findViewById(R.id.tv_userName);
		isCanOpen = (ImageView) findViewById(R.id.iv_iscanopen);
		packetStatus = (TextView) findViewById(R.id.tv_packetstatus);
		wishes = (TextView) findViewById(R.id.tv_wishes);

		lookOther = (TextView) findViewById(R.id.iv_everyonelucky);
		lookOther.setOnClickListener(this);

		findViewById(R.id.iv_closedialog).setOnClickListener(this);
	}

	/**
	 * Does nothing when packageId is empty or has no local record. Only code "200" makes the image
	 * tappable and hides the detail link. "1040" and "1041" also write that code into the local
	 * table as the package status.
	 */
	public void setPackageStatus(String code, String packageId) {

		if (!StringUtils.isEmpty(packageId)) {
			jpi = JcoinPackageInfoDBManager.getInstance().getInfoByPackageId(
					packageId);

			if (jpi != null) {

				wishes.setText(jpi.getLeaveMsg());

				String name = jpi.getUserName();

				if (StringUtils.isNotEmpty(name)) {
					userName.setText(name);
				} else {
					userName.setText("");
				}

				String icon = jpi.getUserIcon();
				if (StringUtils.isNotEmpty(icon)) {

					// The stored icon is a relative path, so it is joined onto the file store's address.
					icon = Constant.BuildIconUrl.getIconUrl(icon);

					ImageLoader.getInstance()
							.displayImage(icon, userIcon, options);

				}
				if ("200".equals(code)) {
					isCanOpen.setImageResource(R.drawable.openpacket_havepacket);
					isCanOpen.setOnClickListener(this);

					packetStatus.setText("");
					lookOther.setVisibility(View.GONE);

				} else if ("1040".equals(code)) {

					// A failure to store the status is only logged, so the views below still
					// update.
					try {

						JcoinPackageInfoDBManager.getInstance()
								.updatePackageStatus(
										"1040", packageId);
					} catch (Exception e) {
						F.e("存入礼包状态至表出错");
					}

					isCanOpen.setImageResource(R.drawable.openpacket_nopacket);
					isCanOpen.setOnClickListener(null);

					packetStatus.setText("超过1天未领取，礼包已失效!");
					lookOther.setVisibility(View.VISIBLE);
				} else if ("1041".equals(code)) {

					try {

						JcoinPackageInfoDBManager.getInstance()
								.updatePackageStatus(
										"1041", packageId);
					} catch (Exception e) {
						F.e("存入礼包状态至表出错");
					}

					isCanOpen.setImageResource(R.drawable.openpacket_nopacket);
					isCanOpen.setOnClickListener(null);

					packetStatus.setText("手慢了，礼包被领完了!");
					lookOther.setVisibility(View.VISIBLE);
				} else {
					
					// Unrecognised codes leave the table untouched and show no message.
					isCanOpen.setImageResource(R.drawable.openpacket_nopacket);
					isCanOpen.setOnClickListener(null);

					packetStatus.setText("");
					lookOther.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_closedialog:
			cancel();
			break;
		case R.id.iv_iscanopen:// 可以拆礼包
			
				// The claim message is rebuilt on the existing body, keeping the same object for
				// requesteAgain.
				if (body == null) {
					body = new MsgBody();
				}
				body.setKey(CIMConstant.RequestKey.JCOINPACKAGE_ROBHANDLER);// 告诉服务器领取礼包
				body.setMsgid(jpi.getMsgId());
				body.setSen(UserDBManager.getManager().getCurrentUser().keyId);
				body.setDate(System.currentTimeMillis() + "");
				body.put("packageId", jpi.getPackageId());
				
				// The listener is registered under this message id before sending; both of its
				// callbacks in this class are empty.
				CIMConnectorManager.registerMessageSendListener(this, context, body.getMsgid());
				CIMConnectorManager.getManager(context).basesend(body);//发送给服务器
				((GroupChatActivity)context).showProgressDialog("正在加载...");

				// Starts the retry timer, which decides only by whether the activity's progress
				// dialog is still up.
				requesteAgain();

			// The dialog closes straight after sending. The timer still runs because it uses only
			// the context and the body, not this dialog's views.
			cancel();
			
			break;
		case R.id.iv_everyonelucky:// 几乎所有人的手气

			// Only the package id is passed, so the detail screen finds no bean in its intent and
			// fetches the details itself.
			Intent intent = new Intent(context,
					PacketDetailActivity.class);
			intent.putExtra("packageId", jpi.getPackageId());
			context.startActivity(intent);
			cancel();
			break;

		default:
			break;
		}

	}
	
	// 10秒后仍在加载则重发一次，再过10秒仍未返回则提示失败
	private void requesteAgain() {		
		// Created on the thread calling onClick, so each run executes there.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			// The same Runnable is posted twice; this flag separates the resend pass from the
			// give-up pass.
			boolean first = true;

			@Override
			public void run() {
				boolean isShow = ((GroupChatActivity) context)
						.dialogIsShowing();
				// Trace: at 10 s with progress still showing, it resends and reposts itself. At 20
				// s, if progress is still showing, it hides it and shows the failure toast. If
				// progress was gone at either check, nothing more happens.
				if (isShow && first) {
					body.setDate(System.currentTimeMillis() + "");
					CIMConnectorManager.getManager(context).basesend(body);
					handler.postDelayed(this, 10 * 1000);
					first = false;
				} else if (isShow) {
					((GroupChatActivity) context).hideProgressDialog();
					((GroupChatActivity) context).showToask("网络请求失败");
				}
			}
		}, 10 * 1000);
	}

	/**
	 * Send success or failure changes nothing here; the UI outcome is left to the retry timer.
	 */
	@Override
	public void onSentSucceedbyr(MsgBody msg) {
	}

	@Override
	public void onSentFailedbyr(Exception e, MsgBody msg) {
	}
	
	
}
