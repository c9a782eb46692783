/*
 * Shows one animated-emoji set, chosen by the "groupId" intent extra, and lets the user buy it,
 * download its GIFs and forward a share card of it to a friend or group. onCreate runs initView,
 * which fills the screen from the cached FaceGroup and FaceItem rows and then requests fresh
 * details from the server; onSuccess stores the reply and runs setCustomEditMessage, setDate and
 * loadFaceItem again. The download button's text also serves as state: onClick compares it to
 * decide between opening the forward screen, asking for a pay password, buying for free or only
 * downloading. Purchases go over the CIM connection and are matched back in onReplyReceived or
 * onSentFailedbyr by the id held in the shared message field. Forwarding returns through
 * onActivityResult into ConfirmDialog, whose confirm button sends the content string built in
 * setDate.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.FriendChatEvent;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.ChatDynamicFaceGridView;
import com.galdeza.ichat.component.ChatFacePanel;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.Wallet2PaywithPassWordDialog;
import com.galdeza.ichat.network.FileDownloader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.ChatBase;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天 选择 根据groupid查表 获取数据
 */
public class EmojiDetailActivity extends ChatBase implements View.OnClickListener,
		HttpAPIResponser, OnMessageSendListener,
		Wallet2PaywithPassWordDialog.Wallet2PaywithPasswordBack, FileDownloader.FileDownloadCallBack {

	private TextView downLoadTv, titleTv, contentTv, copyrightTv, serviceTv;
	private ChatDynamicFaceGridView gridView;
	private ImageView imageView;
	private GridViewAdapter adapter;
	private FaceGroup faceGroup;
	private DisplayImageOptions options;
	private HttpAPIRequester requester;
	/**
	 * Static reference that onCreate sets to the newest instance; it keeps pointing at that
	 * activity until another instance overwrites it.
	 */
	public static Activity mActivity;
	/**
	 * Read once, when the instance is built; its key id is the userId sent in both the detail
	 * request and the purchase request.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private DisplayMetrics dm;
	private ProgressBar bar;
	/**
	 * Counts finished GIF loads. onClick resets it to zero, and downloadGif compares it with
	 * faceItems.size() to detect the end of a download.
	 */
	private int downCount;
	private List<FaceItem> faceItems = new ArrayList<FaceItem>();
	/**
	 * Share-card JSON built by setDate. It stays null while faceGroup is unknown, and the forward
	 * methods send it as the message content.
	 */
	private String groupId, content;
	private ConfirmDialog dialog;
	/**
	 * The single purchase request. Replies are matched against its msgid, so a newer purchase
	 * replaces the id being waited for.
	 */
	private MsgBody message = new MsgBody();
	private Wallet2PaywithPassWordDialog mPwdDialog;
	/**
	 * Items whose "_gif" image has no file in the disc cache. While it is non-empty, setDate shows
	 * a group marked as downloaded with the download label instead of the use label.
	 */
	private List<FaceItem> noExsitsFile = new ArrayList<FaceItem>();
	/**
	 * Largest update time in LocalFaceDBManager when the items were loaded; downloadGif stores
	 * this value plus one on the new local group.
	 */
	private long insertMaxNum ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_emoji_detail);
		initView();
	}

	private void initView() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Memory caching is off and disc caching is on. loadFaceItem detects downloaded GIFs by
		// looking for their disc-cache file, so that check depends on the disc cache.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.showImageOnLoading(R.drawable.circle_default_bg)
				.showImageOnFail(R.drawable.circle_default_bg)
				.showImageForEmptyUri(R.drawable.circle_default_bg)
				.cacheInMemory(false).considerExifParams(false).build();

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		gridView = (ChatDynamicFaceGridView) findViewById(R.id.emoji_gridview);
		imageView = (ImageView) findViewById(R.id.img_face_bigPic);
		downLoadTv = (TextView) findViewById(R.id.tv_detailfaceDownload);
		titleTv = (TextView) findViewById(R.id.tv_face_detailName);
		contentTv = (TextView) findViewById(R.id.tv_face_detailContent);
		copyrightTv = (TextView) findViewById(R.id.tv_copyright);
		serviceTv = (TextView) findViewById(R.id.tv_faceService);
		serviceTv.setOnClickListener(this);

		ImageView rightImg = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
		rightImg.setOnClickListener(this);
		rightImg.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = rightImg.getLayoutParams();
		params.width = PixelUtil.dp2px(this, 26);
		params.height = PixelUtil.dp2px(this, 26);
		rightImg.setLayoutParams(params);
		rightImg.setBackground(getResources().getDrawable(
				R.drawable.icon_gif_share));
		dialog = new ConfirmDialog(this);
		// The header picture is as wide as the screen and a quarter as tall; a 1080x1920 display
		// gives 1080x480 px.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				dm.heightPixels * 2 / 8));
		downLoadTv.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.face_detail_progressbar);
		requester = HttpAPIRequester.getInstance();
		groupId = getIntent().getStringExtra("groupId");
		// Null when no local row exists yet; setDate and setCustomEditMessage skip that case, and
		// onSuccess creates the object.
		faceGroup = FaceGroupDBManager.getManager().queryById(groupId);
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
		mPwdDialog = new Wallet2PaywithPassWordDialog(this);
		mPwdDialog.setWayBack(this);

		// The cached data is drawn first; the request below refreshes the same views through
		// onSuccess.
		setCustomEditMessage();
		setDate();
		loadFaceItem();

		showProgressDialog("数据加载中...");
		// apiParams is shared with buyFaceGroup, and getRequestParams hands this same map to the
		// requester, so it is cleared and refilled before each call.
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		apiParams.put("gifGroupId", groupId);
		apiParams.put("cached", "0");
		requester.execute(URLConstant.GETFACESETDETAIL, this);

	}

	/**
	 * Reloads this group's items from the database, refreshes the grid, rebuilds the list of
	 * missing GIF files and reads the current maximum insert number.
	 */
	private void loadFaceItem() {
		faceItems.clear();
		noExsitsFile.clear();
		faceItems.addAll(FaceItemDBManager.getManager().queryList(groupId));
		adapter.notifyDataSetChanged();
		
		for(FaceItem item : faceItems){
			// The animated version of an item is addressed by its icon plus "_gif"; the file
			// returned for that URL is only checked for existence, nothing is loaded.
			File file = ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(item.getIcon() + "_gif"));
			if(!file.exists()){
				noExsitsFile.add(item);
			}
		}
		
		insertMaxNum = LocalFaceDBManager.getManager().getMaxUpdateTime();
		
	}

	/**
	 * Chooses the button's look; the first matching branch wins. Examples: isBuy 1 with isDownload
	 * 0 gives free download; amount 5, isBuy 0 and payment 2 gives a gold flower with "5"; amount
	 * 0 with isDownload 0 gives free download; isDownload 1 with every GIF cached gives the green
	 * "使用表情" button.
	 */
	private void setDate() {
		if (faceGroup != null) {
			titleTv.setText(faceGroup.getName());
			((TextView) findViewById(R.id.TITLE_TEXT)).setText(faceGroup
					.getName());
			if (faceGroup.getIsBuy() == 1 && faceGroup.isDownload() == 0) {
				downLoadTv.setCompoundDrawables(null, null, null, null);
				downLoadTv.setText("免费下载");
			} else if ((faceGroup.getAmount() > 0
					&& faceGroup.getIsBuy() == 0)) {

				// Only payment 1 (silver icon) and payment 2 (gold icon) change the label; any
				// other payment value leaves the previous text.
				if (faceGroup.getPayment() == 1) {
					Drawable myImage = getResources().getDrawable(
							R.drawable.ic_flower_silver);
					myImage.setBounds(0, 0, PixelUtil.dp2px(this, 16),
							PixelUtil.dp2px(this, 20));
					downLoadTv.setCompoundDrawables(myImage, null, null, null);
					downLoadTv.setText("" + faceGroup.getAmount());

				} else if (faceGroup.getPayment() == 2) {
					Drawable myImage = getResources().getDrawable(
							R.drawable.ic_flower_gold);
					myImage.setBounds(0, 0, PixelUtil.dp2px(this, 16),
							PixelUtil.dp2px(this, 20));
					downLoadTv.setCompoundDrawables(myImage, null, null, null);
					downLoadTv.setText("" + faceGroup.getAmount());
				}

			} else if ((faceGroup.getAmount() == 0 && faceGroup.isDownload() == 0)) {
				downLoadTv.setCompoundDrawables(null, null, null, null);
				downLoadTv.setText("免费下载");
			} else if (faceGroup.isDownload() == 1) {
				if(noExsitsFile.size() > 0){
					downLoadTv.setCompoundDrawables(null, null, null, null);
					downLoadTv.setText("免费下载");
				}else{
					downLoadTv.setBackground(getResources().getDrawable(R.drawable.btngreen_shape_selector));
					downLoadTv.setCompoundDrawables(null, null, null, null);
					downLoadTv.setTextColor(getResources().getColor(R.color.white));
					// onClick compares the button text with this exact string to open the forward
					// screen, so both literals must stay identical.
					downLoadTv.setText("使用表情");
				}
			}
			if (StringUtils.isNotEmpty(faceGroup.getDetail()))
				contentTv.setText(faceGroup.getDetail());
			if (StringUtils.isNotEmpty(faceGroup.getCopyRight()))
				copyrightTv.setText("Copyright © " + faceGroup.getCopyRight());
			ImageLoader.getInstance().displayImage(
					Constant.BuildIconUrl.getIconUrl(faceGroup.getPicture()),
					imageView, options);
			// Built by plain concatenation: gifGroupId is written as a number and the other fields
			// are quoted, in the form the forward methods send as message content.
			content = "{\"gifGroupId\":" + faceGroup.getKeyId()
					+ ",\"image\":\"" + faceGroup.getIcon() + "\",\"title\":\""
					+ faceGroup.getName() + "\",\"summary\":\""
					+ faceGroup.getDetail() + "\"}";
		}
	}

	/**
	 * Asks ImageLoader for every item's "_gif" image. Each completed load moves the progress bar,
	 * whose maximum onClick set to the item count, and the last one marks the group as bought and
	 * downloaded, saves it, adds a LocalFaceGroup and posts an event.
	 */
	private void downloadGif() {
		for (FaceItem item : faceItems) {
			ImageLoader.getInstance().loadImage(
					Constant.BuildIconUrl.getIconUrl(item.getIcon() + "_gif"),
					options, new SimpleImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							// Runs once for each item, so the button is hidden and the bar is
							// shown again for every load that starts.
							downLoadTv.setVisibility(View.GONE);
							bar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							downCount += 1;
							bar.setProgress(downCount);
							// With 12 items, only the twelfth completed load enters this block;
							// loads that fail or are cancelled never add to downCount.
							if (downCount == faceItems.size()) {
								bar.setVisibility(View.GONE);
								downLoadTv.setVisibility(View.VISIBLE);
								downLoadTv.setCompoundDrawables(null, null, null, null);
								downLoadTv.setBackground(getResources().getDrawable(R.drawable.btngreen_shape_selector));
								downLoadTv.setText("使用表情");
								downLoadTv.setTextColor(getResources().getColor(
										R.color.white));
								faceGroup.setDownload(1);
								faceGroup.setIsBuy(1);
								FaceGroupDBManager.getManager().updateFaceGroup(
										faceGroup);
								
								LocalFaceGroup localFaceGroup = new LocalFaceGroup();
								localFaceGroup.setGroupId(faceGroup.getKeyId());
								localFaceGroup.setName(faceGroup.getName());
								localFaceGroup.setIcon(faceGroup.getIcon());
								// The new local group is numbered one above the largest value read
								// in loadFaceItem; for example a maximum of 40 gives 41, narrowed
								// to int.
								insertMaxNum += 1;
								localFaceGroup.setInsertNum((int) insertMaxNum);
								LocalFaceDBManager.getManager().saveLocalFace(localFaceGroup);
								// Tells EventBus subscribers of ChatDynamicFaceEvent that the
								// local emoji sets changed, passing true.
								EventBus.getDefault().post(new ChatFacePanel.ChatDynamicFaceEvent(true));
							}
						}
			});
		}
	}

	/**
	 * Set by onClick before a purchase. When true, buyFaceGroup shows no payment progress dialog
	 * and onReplyReceived shows no success toast.
	 */
	private boolean isFreeBuy;

	@SuppressWarnings("deprecation")
	private void setCustomEditMessage() {
		if (faceGroup != null) {
			if (faceGroup.getPayment() == 1) {
				mPwdDialog.setWay2(faceGroup.getAmount() + "", "银币");
			} else if (faceGroup.getPayment() == 2) {
				mPwdDialog.setWay2(faceGroup.getAmount() + "", "聚币");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.tv_detailfaceDownload:
			// The bar maximum and the counter are reset before any branch, so a download that
			// starts here counts from zero against the current item count.
			bar.setMax(faceItems.size());
			downCount = 0;
			if (downLoadTv.getText().equals("使用表情")) {
				Intent intent = new Intent(this, EmojiFowardActivity.class);
				intent.putExtra("faceGroupId", groupId);
				startActivity(intent);
			} else if (faceGroup.getAmount() > 0 && faceGroup.getIsBuy() == 0) {
				isFreeBuy = false;
				// A null pay-password setting does nothing. "2" asks the user to set a password
				// first; any other value opens password entry, whose result comes back through
				// pwdback.
				if (self.getPayPwdEnable() != null) {
					if (self.getPayPwdEnable().equals("2")) {
						showPaypwdNotSetDialog();
					} else {
						mPwdDialog.clearPwd();
						mPwdDialog.show();
					}
				}
			} else if (faceGroup.getAmount() == 0
					&& faceGroup.isDownload() == 0
					&& faceGroup.getIsBuy() == 0) {
				isFreeBuy = true;
				// For a free set the purchase request and the GIF download start together; the
				// download does not wait for the purchase reply.
				buyFaceGroup("", true);
				downloadGif();
			} else if (faceGroup.getIsBuy() == 1
					&& faceGroup.isDownload() == 0) {
				// Already bought but not downloaded: only the download runs, with no purchase
				// request.
				downloadGif();
			}
			break;
		case R.id.tv_faceService:
			Intent intent = new Intent(this, FaceServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.TOP_RIGHT_IMAGEVIEW:
			Intent intent1 = new Intent(this, GifShareActivity.class);
			// Request code 0 is the code onActivityResult checks to show the forward confirmation.
			startActivityForResult(intent1, 0);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// friendId is used before otherId. A friend target is always shown as not a group, while
		// an otherId target uses the returned isGroup flag.
		if (requestCode == 0 && data != null) {
			String friendId = data.getStringExtra("friendId");
			String otherId = data.getStringExtra("otherId");
			boolean isGroup = data.getBooleanExtra("isGroup", false);
			if (friendId != null) {
				dialog.show(
						friendId,
						faceGroup.getSummary(),
						faceGroup.getIcon(),
						faceGroup.getName(), false);
			} else if (otherId != null) {
				dialog.show(
						otherId,
						faceGroup.getSummary(),
						faceGroup.getIcon(),
						faceGroup.getName(), isGroup);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 对好友转发
	 * 
	 * @param loveId
	 */
	private void forwardForFriend(String loveId) {
		// The message is saved locally with status "-1" and msgType "7" before it is sent; the
		// FriendChatEvent then tells subscribers that this friend's messages changed.
		Message msg = new Message();
		msg.keyId = StringUtils.getUUID().toUpperCase();
		msg.content = content;
		msg.userId = loveId;
		msg.msgType = "7";
		msg.setIsSend(true);
		msg.type = "0";
		msg.createTime = String.valueOf(System.currentTimeMillis());
		msg.status = "-1";
		MessageDBManager.getManager().saveMessage(msg);
		MsgBody transformMessage = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, msg);
		CIMMessageSendHandler.getInstance(EmojiDetailActivity.this)
				.sendMessage(transformMessage);
		FriendChatEvent event = new FriendChatEvent(loveId);
		event.setFriendMessageChanged(true);
		EventBus.getDefault().post(event);
	}

	/**
	 * 群转发
	 * 
	 * @param groupId
	 */
	private void forwardForGroup(String groupId) {
		// Same steps as forwardForFriend, but with a group message of type "3" and the extra "gId"
		// field added to the outgoing body.
		GroupMessage message = new GroupMessage(StringUtils.getUUID()
				.toUpperCase(), groupId, true, "7", "-1",
				String.valueOf(System.currentTimeMillis()), content);
		message.setType("3");
		GroupMessageDBManager.getManager().saveMessage(message);
		MsgBody msgbody = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
		msgbody.put("gId", groupId);
		CIMMessageSendHandler.getInstance(EmojiDetailActivity.this).sendMessage(
				msgbody);
		GroupChatEvent event = new GroupChatEvent(groupId);
		event.setGroupMessageChanged(true);
		EventBus.getDefault().post(event);

	}

	/**
	 * Builds and sends the purchase request over the CIM connection. A paid purchase sends the MD5
	 * of the password; a blank or whitespace-only password shows a toast and returns before
	 * anything is sent.
	 */
	private void buyFaceGroup(String payPassWord, boolean isFree) {
		apiParams.clear();
		apiParams.put("userId", user.keyId);
		apiParams.put("gifGroupId", groupId);
		if (!isFree) {
			if (payPassWord.trim().length() > 0) {
				apiParams.put("payPassword", MD5Util.getMD5(payPassWord));
			} else {
				showToask("密码不能为空!");
				return;
			}
		}
		// The request data is the shared apiParams map, which now holds the user id, the group id
		// and, when paid, the password hash.
		message.setData(apiParams);
		message.setKey(CIMConstant.RequestKey.BUYFACEGROUP);
		message.setMsgid(StringUtils.getUUID());
		message.setDate(String.valueOf(System.currentTimeMillis()));
		message.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
		if (!isFreeBuy)
			showProgressDialog("正在支付，请稍候");
		// The listener is registered under the message id before sending, so a reply that arrives
		// right away can still be routed back to this activity.
		CIMConnectorManager.registerMessageSendListener(this, this,
				message.getMsgid());
		CIMConnectorManager.getManager(this).basesend(message);
	}

	/**
	 * Keeps a grid cell's image view so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		private ImageView imageView;
	}

	/**
	 * 表情详情表情适配器
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return faceItems.size();
		}

		@Override
		public FaceItem getItem(int position) {
			return faceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.emojigrid_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.img_emoji);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The grid shows the plain icon URL, without the "_gif" suffix used for downloads.
			ImageLoader.getInstance().displayImage( Constant.BuildIconUrl.getIconUrl(faceItems.get(position).getIcon()), viewHolder.imageView, options);
			return convertView;
		}

	}

	/**
	 * Keeps the target id and group flag between show and the confirm click; the right button
	 * forwards to that target and the left button only closes the dialog.
	 */
	private class ConfirmDialog extends Dialog {

		private HeadPictureView head;
		private TextView tvTile, tvName;
		private String keyId, dialogTitle;
		private boolean isGroup;

		public ConfirmDialog(Context context) {
			super(context, R.style.custom_dialog);
			setContentView(R.layout.dialog_chat_forward_confirm);
			head = (HeadPictureView) findViewById(R.id.child_item_head);
			tvTile = (TextView) findViewById(R.id.dialogTitle);
			tvName = (TextView) findViewById(R.id.username);
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialogLeftBtn:
						dismiss();

						break;
					case R.id.dialogRightBtn:
						dismiss();
						if (isGroup) {
							forwardForGroup(keyId);
						} else {
							forwardForFriend(keyId);
						}

						break;

					default:
						break;
					}
				}

			};
			findViewById(R.id.dialogLeftBtn).setOnClickListener(listener);
			findViewById(R.id.dialogRightBtn).setOnClickListener(listener);
		}

		/**
		 * onActivityResult passes the group summary as name, shown under the set's icon, and the
		 * set's name as the dialog title.
		 */
		public void show(String keyId, String name, String icon, String title,
				boolean isGroup) {
			this.keyId = keyId;
			this.isGroup = isGroup;
			this.dialogTitle = title;
			tvTile.setText(dialogTitle);
			head.load(Constant.BuildIconUrl.getIconUrl(icon),
					R.drawable.circle_default_bg);
			tvName.setText(name);
			super.show();
		}

	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Only a "200" reply to the detail request is handled; every other reply just closes the
		// progress dialog.
		if (url.equals(URLConstant.GETFACESETDETAIL) && code.equals("200")) {
			JSONObject obj = JSONObject.parseObject(data.toString());
			if (faceGroup == null) {
				faceGroup = new FaceGroup();
				// groupId comes from the intent as a string; a non-numeric value makes parseInt
				// throw NumberFormatException.
				faceGroup.setKeyId(Integer.parseInt(groupId));
			}
			faceGroup.setAmount(obj.getIntValue("amount"));
			faceGroup.setIsBuy(obj.getIntValue("isBuy"));
			faceGroup.setPayment(obj.getIntValue("payment"));
			String gifGroupInfo = obj.getString("gifGroupInfo");
			// gifGroupInfo and its itemList are JSON strings nested inside the reply, so each is
			// parsed a second time.
			JSONObject object = JSONObject.parseObject(gifGroupInfo);
			faceGroup.setPicture(object.getString("picture"));
			faceGroup.setDetail(object.getString("detail"));
			faceGroup.setCopyRight(object.getString("copyright"));
			FaceGroupDBManager.getManager().updateFaceGroup(faceGroup);
			setCustomEditMessage();
			setDate();
			JSONArray array = JSONArray.parseArray(object
					.getString("itemList"));
			// An empty item list leaves the stored items and the grid unchanged.
			if (!array.isEmpty()) {
				List<FaceItem> mList = new ArrayList<FaceItem>();
				for (int i = 0; i < array.size(); i++) {
					JSONObject object2 = JSONObject.parseObject(array.get(i)
							.toString());
					FaceItem faceItem = new FaceItem();
					faceItem.setIcon(object2.getString("icon"));
					faceItem.setName(object2.getString("name"));
					faceItem.setKeyId(object2.getString("itemId"));
					faceItem.setHeight(object2.getIntValue("height"));
					faceItem.setWidth(object2.getIntValue("width"));
					faceItem.setGroupId(groupId);
					mList.add(faceItem);
				}
				FaceItemDBManager.getManager().saveFaceItems(mList);
				// Reloads from the database after saving, so the grid and the missing-file list
				// reflect the newly stored items.
				loadFaceItem();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {
	}

	@Override
	public void onReplyReceived(MsgBody body) {
		super.onReplyReceived(body);
		// Replies carrying any other message id are ignored; a matching reply closes the dialog
		// and removes the listener so it fires only once.
		if (body != null && StringUtils.isNotEmpty(body.getMsgid())
				&& body.getMsgid().equals(message.getMsgid())) {
			hideProgressDialog();
			CIMConnectorManager.removeMessageSendListener(message.getMsgid());
			// Codes "10", "12", "13", "14", "1014" and "1011" each show their own toast; any other
			// code except "200" shows nothing.
			if ("200".equals(body.getCode())) {
				if (!isFreeBuy)
					showToask("购买成功!");
				// After a successful purchase, a group that is not downloaded shows the
				// free-download label, so the next tap takes the bought-but-not-downloaded branch
				// in onClick.
				faceGroup.setIsBuy(1);
				FaceGroupDBManager.getManager().updateFaceGroup(faceGroup);
				if (faceGroup.isDownload() == 0) {
					downLoadTv.setCompoundDrawables(null, null, null, null);
					downLoadTv.setText("免费下载");
				}
			} else if ("10".equals(body.getCode())) {
				showToask("支付密码错误");
			} else if ("12".equals(body.getCode())) {
				showToask("可用余额不足");
			} else if ("13".equals(body.getCode())) {
				showToask("可用银币余额不足");
			} else if ("14".equals(body.getCode())) {
				showToask("可用魅力值不足");
			} else if ("1014".equals(body.getCode())) {
				showToask("您已经购买过该表情");
			} else if ("1011".equals(body.getCode())) {
				showToask("该商城表情组已经下架");
			} 
		}
	}

	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {
		// Send failures are matched by the same message id as replies; the progress dialog closes
		// and a failure toast is shown.
		if (body != null && StringUtils.isNotEmpty(body.getMsgid())
				&& body.getMsgid().equals(message.getMsgid())) {
			hideProgressDialog();
			CIMConnectorManager.removeMessageSendListener(message.getMsgid());
			showToask("购买失败");
		}
	}

	@Override
	public void statusChange(String threadKey, int status) {

	}

	@Override
	public void progress(String threadKey, long fileSize, long downloadSize) {

	}

	@Override
	public void complete(String key, File localFile) {

	}

	/**
	 * Cannot be cancelled, so the user must pick a button. Both buttons close this activity, and
	 * the right one first opens SetPayWordActivity.
	 */
	private void showPaypwdNotSetDialog() {
		final CustomDialog noPayPwdDialog = new CustomDialog(this);
		noPayPwdDialog.setTitle("提示");
		noPayPwdDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
		noPayPwdDialog.setOperationListener(new CustomDialog.OnOperationListener() {

			@Override
			public void onLeftClick() {
				noPayPwdDialog.dismiss();
				finish();
			}

			@Override
			public void onRightClick() {
				noPayPwdDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(EmojiDetailActivity.this, SetPayWordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		noPayPwdDialog.setCancelable(false);
		noPayPwdDialog.show();
	}

	@Override
	public void pwdback(String pwd) {
		buyFaceGroup(pwd, false);
	}

}
