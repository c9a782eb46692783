/*
 * Shows the current user's list of new friends and lets them act on each entry. On create it reads
 * the device phone book, keeps numbers that normalize to 11 digits starting with 1, and serializes
 * them with Gson. It posts them with the user id to the new-friend endpoint and fills the list
 * from the response. Each row's button depends on the entry's status: "1" sends a friend request
 * over the CIM connection, "2" shows a gray waiting label, and "0" builds a reply and opens
 * RequestHandleActivity. The shared message field holds the last outgoing request; the send
 * callbacks match on its keyId, and a successful send reloads the list.
 */
package com.galdeza.ichat.ui.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.CantactsPhone;
import com.galdeza.ichat.bean.ContactFriendBean;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomDialog.OnOperationListener;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendActivity extends CommonBaseActivity implements OnClickListener, OnItemClickListener,
		HttpAPIResponser, OnMessageSendListener, OnOperationListener {

	/**
	 * Shared requester; the background request reads its parameters back through getRequestParams,
	 * which hands over the inherited apiParams map.
	 */
	private HttpAPIRequester mRequester;
	// 手机系统通讯录字段
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };

	private ListView listview;
	private ConListAdapter adapter;
	/**
	 * Shared by the click handlers: onClick only changes its target class, while item and icon
	 * clicks replace it with a fresh Intent.
	 */
	private Intent intent = new Intent();

	/**
	 * Filled only by getPhoneContacts, which clears it before each read.
	 */
	private ArrayList<CantactsPhone> mPs = new ArrayList<CantactsPhone>();
	/**
	 * The adapter holds this same list object, so clearing and refilling it, then calling
	 * notifyDataSetChanged, is what refreshes the rows.
	 */
	private ArrayList<ContactFriendBean> mCon = new ArrayList<ContactFriendBean>();

	private CustomDialog customDialog;

	/**
	 * Single reusable outgoing message, overwritten by both send helpers; the send callbacks
	 * compare the sent body's msgid with its keyId.
	 */
	Message message = new Message();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		mRequester = HttpAPIRequester.getInstance();
		mCon.clear();
		adapter = new ConListAdapter(mCon);
		initViews();
		MessageDBManager.getManager().updateStatusByType("100", "1");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// keyId stays null until one of the send helpers fills message, so a listener is removed
		// only after a request was prepared.
		if (message.keyId != null) {
			CIMConnectorManager.removeMessageSendListener(message.keyId);
		}
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.new_friend));

		ImageView imgRight = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);

		// Shown when the server returns an empty list; the left button is hidden, so only the
		// right button remains.
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setMessage("暂时没有新的朋友请求!");
		customDialog.setButtonsText("确定", "");
		customDialog.hideLeftButton();
		customDialog.setOperationListener(this);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.header_btn_add_nor);
		imgRight.setOnClickListener(this);

		findViewById(R.id.add_phone_contact).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.list_new_friends);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		initData();
	}

	private void initData() {
		getPhoneContacts();

		// Cleared first because initData runs again after each successful send, and stale
		// parameters would otherwise be posted again.
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());

		Gson gson = new Gson();
		Cs cs = new Cs();
		cs.setMs(mPs);
		// Gson names JSON keys after fields, not accessors, so this produces {"contacts":[...]}
		// even though the accessors are getMs and setMs.
		String contacts = gson.toJson(cs);
		if (contacts != null) {
			apiParams.put("contacts", contacts);
		}
		showProgressDialog("加载中...");
		// The response is parsed as a list of ContactFriendBean and arrives in onSuccess as the
		// list argument.
		mRequester.executeBackground(null, new TypeReference<ArrayList<ContactFriendBean>>() {
		}.getType(), URLConstant.FRIEND_NEWFRIENDLIST, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
			case R.id.add_phone_contact:
				intent.setClass(this, PhoneContactActivity.class);
				startActivity(intent);
				break;
			case R.id.TOP_RIGHT_IMAGEVIEW:
				intent.setClass(this, AddCenterActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The adapter shows mCon in order and no header views are added, so the click index maps
		// directly onto mCon.
		ContactFriendBean cBean = mCon.get(index);
		if (cBean == null || cBean.getFromUserId() == null) {
			return;
		}
		intent = new Intent(this, UserDetailActivity.class);
		intent.putExtra("friendId", cBean.getFromUserId());
		startActivity(intent);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		// Acts only for this endpoint with code "200"; on any other code the progress dialog is
		// hidden and the list is left unchanged.
		if (url.equals(URLConstant.FRIEND_NEWFRIENDLIST) && code.equals("200")) {
			ArrayList<ContactFriendBean> c = (ArrayList<ContactFriendBean>) list;
			if (c.size() > 0) {
				mCon.clear();
				mCon.addAll(c);
				adapter.notifyDataSetChanged();
			} else if (c.size() == 0) {
				customDialog.show();
			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		// Reports every failure the same way, whatever the url.
		showToask("网络连接失败,请稍后重试...");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	/**
	 * Cached in the row tag. handleBtnTextColors keeps the button's inflated colors so a recycled
	 * row grayed out for status "2" can be restored for "1" and "0".
	 */
	class ItemHolder {
		TextView tvUserName;
		TextView tvRequestMsg;
		TextView tvHandleResult;
		WebImageView icon;
		Button handleBtn;
		ColorStateList handleBtnTextColors;

		public ItemHolder(View convertView) {
			tvUserName = (TextView) convertView.findViewById(R.id.name);
			tvRequestMsg = (TextView) convertView.findViewById(R.id.requestMsg);
			tvHandleResult = (TextView) convertView.findViewById(R.id.result_show);
			icon = (WebImageView) convertView.findViewById(R.id.headImageView);
			handleBtn = (Button) convertView.findViewById(R.id.handleButton);
			handleBtnTextColors = handleBtn.getTextColors();
		}

	}

	class ConListAdapter extends BaseAdapter {

		ArrayList<ContactFriendBean> mCon;

		public ConListAdapter(ArrayList<ContactFriendBean> mCon) {
			this.mCon = mCon;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
			return mCon != null && !mCon.isEmpty() ? mCon.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each status branch resets the button's visibility, text,
			// background, color and listener. A status other than "0", "1" or "2" leaves the
			// button as the recycled row had it.
			final ContactFriendBean bean = mCon.get(position);
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_contact_new_friend, null);
				holder = new ItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			holder.icon.load(Constant.BuildIconUrl.getUserIconUrl(bean.getFormUserIcon()), R.drawable.default_avatar);
			// Opens the same user detail screen as tapping the row.
			holder.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					intent = new Intent(NewFriendActivity.this, UserDetailActivity.class);
					intent.putExtra("friendId", mCon.get(position).getFromUserId());
					startActivity(intent);
				}
			});

			// Falls back to the account name when no display name is set.
			if (bean.getFormUserName() != null) {
				holder.tvUserName.setText(bean.getFormUserName());
				holder.tvUserName.setVisibility(View.VISIBLE);
			} else {
				holder.tvUserName.setText(bean.getFormUserAccount());
				holder.tvUserName.setVisibility(View.VISIBLE);
			}

			if (bean.getStatus().equals("1")) {
				holder.handleBtn.setVisibility(View.VISIBLE);
				holder.handleBtn.setText("添加");
				holder.handleBtn.setBackgroundResource(R.drawable.contact_add_btn_bg);
				holder.handleBtn.setTextColor(holder.handleBtnTextColors);

				holder.handleBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						sendAllyRequest(mCon.get(position));
					}
				});
			} else if (bean.getStatus().equals("2")) {
				holder.handleBtn.setVisibility(View.VISIBLE);
				holder.handleBtn.setText("待验证...");
				holder.handleBtn.setBackgroundDrawable(null);
				holder.handleBtn.setOnClickListener(null);
				holder.handleBtn.setTextColor(getResources().getColor(R.color.base_color_text_gray));

			} else if (bean.getStatus().equals("0")) {
				// Runs every time the row is bound, marking the entry's stored message with status
				// "1".
				MessageDBManager.getManager().updateStatus(bean.getMsgid(), "1");
				holder.handleBtn.setVisibility(View.VISIBLE);
				holder.handleBtn.setText("处理");
				holder.handleBtn.setBackgroundResource(R.drawable.contact_add_btn_bg);
				holder.handleBtn.setTextColor(holder.handleBtnTextColors);

				holder.handleBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// sendAllyRequest2 only fills the shared message; that message is passed
						// as the "message" extra, and this screen finishes afterwards.
						sendAllyRequest2(mCon.get(position));
						Intent intent = new Intent(NewFriendActivity.this, RequestHandleActivity.class);
						intent.putExtra("message", message);
						startActivity(intent);
						finish();
					}
				});
			}
			return convertView;
		}

	}

	/***
	 * 获取通讯录联系人信息
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key asc");

		if (phoneCursor != null) {
			mPs.clear();
			while (phoneCursor.moveToNext()) {
				CantactsPhone cons = new CantactsPhone();

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(1);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (StringUtils.isEmpty(phoneCursor.getString(1))) {
					continue;
				}

				// Example: "+86 138-0013-8000" becomes "+8613800138000", then drops the +86 to
				// "13800138000", which passes the 11-digit check. "010-12345678" becomes
				// "01012345678", which is 11 digits but is skipped because it does not start with
				// 1.
				phoneNumber = phoneNumber.replace(" ", "").replace("-", "");

				if (phoneNumber.startsWith("+86")) {
					phoneNumber = phoneNumber.substring(3, phoneNumber.length());
				}

				if (phoneNumber.length() != 11 || !phoneNumber.startsWith("1")) {
					continue;
				}

				// 得到联系人名称
				if (StringUtils.isEmpty(phoneCursor.getString(0))) {
					cons.setName(phoneCursor.getString(1));
				} else {
					cons.setName(phoneCursor.getString(0));
				}

				cons.setPhone(phoneNumber);

				mPs.add(cons);

			}
		}

		if (phoneCursor != null) {
			phoneCursor.close();
		}
	}

	/**
	 * Wrapper that gives the serialized contact list its top-level "contacts" key.
	 */
	class Cs {
		ArrayList<CantactsPhone> contacts;

		public ArrayList<CantactsPhone> getMs() {
			return contacts;
		}

		public void setMs(ArrayList<CantactsPhone> ms) {
			this.contacts = ms;
		}

		@Override
		public String toString() {
			return "Cs [ms=" + contacts + "]";
		}

	}

	/**
	 * Sends a friend request from the current user to the row's user. The request text is
	 * JSON-encoded into message.content and gets a fresh UUID keyId. The send listener is
	 * registered under the body's msgid before sending, so the result callback cannot be missed.
	 * The progress dialog stays up until one of the send callbacks hides it.
	 */
	public void sendAllyRequest(ContactFriendBean bean) {
		User source = UserDBManager.getManager().getCurrentUser();
		HashMap<String, Object> inputData = new HashMap<String, Object>();
		inputData.put("userId", source.keyId);
		inputData.put("userAccount", source.account);
		inputData.put("userIcon", source.icon);
		inputData.put("userName", source.name);
		inputData.put("requestMsg", "我是" + source.getName() + ",通过手机通讯录,申请加为好友");

		if (bean != null) {
			message.type = CIMConstant.MsgOperType.TYPE_100;
			message.userId = bean.getFromUserId();
			message.content = JSON.toJSONString(inputData);
			message.keyId = StringUtils.getUUID();
			MsgBody body = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
			CIMConnectorManager.registerMessageSendListener(this, this, body.getMsgid());
			CIMMessageSendHandler.getInstance(this).sendMessage(body);
			showProgressDialog("正在请求,请稍后......");
		}
	}

	public void sendAllyRequest2(ContactFriendBean bean) {
		UserDBManager.getManager().getCurrentUser();
		HashMap<String, Object> inputData = new HashMap<String, Object>();
		// Payload for answering an incoming request: it carries the requester's details taken from
		// the row rather than the current user's.
		inputData.put("handleResult", "2");
		inputData.put("userId", bean.getFromUserId());
		inputData.put("userAccount", bean.getFormUserAccount());
		inputData.put("userIcon", bean.getFormUserIcon());
		inputData.put("userName", bean.getFormUserName());
		inputData.put("requestMsg", bean.getAddMsg());

		if (bean != null) {
			message.type = "8";
			message.msgType = CIMConstant.MsgOperType.TYPE_100;
			message.status = bean.getStatus();
			message.userId = bean.getFromUserId();
			message.content = JSON.toJSONString(inputData);
			// Reuses the stored message id instead of a new UUID, so the message refers to the
			// existing request.
			message.keyId = bean.getMsgid();
		}
	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {
		// Ignores results for other messages. On a match it reloads the list so the row's status
		// updates, then unregisters the listener.
		if (body.getMsgid().equals(message.keyId)) {
			hideProgressDialog();
			showToask("发送请求成功，等待对方验证!");
			initData();
			CIMConnectorManager.removeMessageSendListener(body.getMsgid());
		}
	}

	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {
		// Guards the msgid comparison below against a missing body or id.
		if (body == null || StringUtils.isEmpty(body.getMsgid())) {
			return;
		}
		if (body.getMsgid().equals(message.keyId)) {
			hideProgressDialog();
			showToask("发送请求失败，请稍候再试!");
			CIMConnectorManager.removeMessageSendListener(body.getMsgid());
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {

	}

}
