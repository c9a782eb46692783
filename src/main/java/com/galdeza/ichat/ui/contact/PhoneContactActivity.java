/*
 * Reads the phone's address book, keeps numbers that normalise to 11 digits starting with 1, and
 * posts them with the current user's id to the contact-matching endpoint. The server's reply
 * replaces the local list and is regrouped by state before the list view is refreshed. Tapping a
 * row calls adapterback, which sends a friend request as a CIM message. Each send registers a
 * listener under the message id and records that id in msgkey. The id is dropped when its success
 * or failure callback arrives, or in onDestroy.
 */
package com.galdeza.ichat.ui.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.PhoneContactAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ContactBean;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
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

public class PhoneContactActivity extends CommonBaseActivity implements
		HttpAPIResponser, OnMessageSendListener, Adapterback {
	private PhoneContactAdapter phoneContactAdapter;
	/**
	 * Holds the local contacts until the match reply arrives, then the server's list; the adapter
	 * is bound to this same list object, so in-place changes appear after notifyDataSetChanged.
	 */
	private ArrayList<ContactBean> mContacts = new ArrayList<ContactBean>();
	private HttpAPIRequester mApiRequester;
	private ListView listview;
	/**
	 * Ids of sent requests whose send listener may still be registered; onDestroy unregisters
	 * whatever is left here.
	 */
	ArrayList<String> msgkey = new ArrayList<String>();

	/**
	 * Reused for every request, so the send callbacks only compare against the keyId of the most
	 * recent one.
	 */
	Message message = new Message();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contact);
		msgkey = new ArrayList<String>();
		mContacts.clear();
		// Contacts must be read before the request body is built, because the body is serialised
		// from mContacts.
		getPhoneContacts();
		mApiRequester = HttpAPIRequester.getInstance();
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser()
				.getId());

		Gson gson = new Gson();
		Conss c = new Conss();
		c.setContacts(mContacts);
		// Conss wraps the list so the JSON has a single top-level contacts array.
		String contacts = gson.toJson(c);
		if (contacts != null) {
			apiParams.put("contacts", contacts);
		}
		showProgressDialog("请稍等...");
		// The requester pulls its parameters through getRequestParams, and the reply lands in
		// onSuccess or onFailed; initViews creates the adapter that onSuccess notifies.
		mApiRequester.executeBackground(null, new TypeReference<ArrayList<ContactBean>>() {
		}.getType(), URLConstant.USER_MATCHCONTACTS,
				this);
		initViews();
	}

	public void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getResources()
				.getString(R.string.add_phone_contact));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.list_phone);
		phoneContactAdapter = new PhoneContactAdapter(this, mContacts, this);
		listview.setAdapter(phoneContactAdapter);
	}

	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };

	/**
	 * Queries phone data rows sorted by sort_key and normalises each number. Example: "+86
	 * 138-0013-8000" loses its spaces and dashes, then the +86 prefix, giving "13800138000", which
	 * is kept. "010-12345678" becomes "01012345678", which is 11 digits but does not start with 1,
	 * so it is skipped.
	 */
	private void getPhoneContacts() {

		ContentResolver resolver = getContentResolver();

		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, "sort_key asc");// 通过游标进行遍历
		if (phoneCursor != null) {
			mContacts.clear();
			while (phoneCursor.moveToNext()) {
				ContactBean cons = new ContactBean();
				String phoneNumber = phoneCursor.getString(1); // 得到手机号码
				// Rows with an empty number column are skipped entirely.
				if (!StringUtils.isEmpty(phoneCursor.getString(1))) {
					phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
					if (phoneNumber.startsWith("+86")) {
						phoneNumber = phoneNumber.substring(3,
								phoneNumber.length());
					}
					if (phoneNumber.length() != 11
							|| !phoneNumber.startsWith("1")) {
						continue;
					}
					// With no display name, the raw number column is used as the name, not the
					// normalised number.
					if (!StringUtils.isEmpty(phoneCursor.getString(0))) {
						cons.setName(phoneCursor.getString(0));
					} else {
						cons.setName(phoneCursor.getString(1));
					}
					cons.setPhone(phoneNumber);
					mContacts.add(cons);
				}
			}
			phoneCursor.close();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Groups by state. Null or "0" goes to UnRegistCons, "1" goes to UnAddCons, and any other
		// value goes to FriendCons. Display order is "1" first, then null/"0", then the rest, with
		// the server's order kept inside each group.
		if (url.equals(URLConstant.USER_MATCHCONTACTS) && code.equals("200")) {
			ArrayList<ContactBean> allCons = (ArrayList<ContactBean>) list;
			mContacts.clear();
			ArrayList<ContactBean> UnRegistCons = new ArrayList<ContactBean>();

			ArrayList<ContactBean> UnAddCons = new ArrayList<ContactBean>();
			ArrayList<ContactBean> FriendCons = new ArrayList<ContactBean>();
			for (int i = 0; i < allCons.size(); i++) {
				ContactBean bean = allCons.get(i);
				if (bean.getState() == null) {
					UnRegistCons.add(bean);
				} else if (bean.getState().equals("0")) {
					UnRegistCons.add(bean);
				} else if (bean.getState().equals("1")) {
					UnAddCons.add(bean);
				} else {
					FriendCons.add(bean);
				}
			}
			mContacts.addAll(UnAddCons);
			mContacts.addAll(UnRegistCons);
			mContacts.addAll(FriendCons);
			phoneContactAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		// mContacts still holds the locally read contacts, so the list keeps showing them
		// unmatched.
		showToask("加载失败，请重试");
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {
		hideProgressDialog();
		// Only a success for the latest request is announced; for an earlier id only the dialog is
		// hidden, and its listener stays until onDestroy.
		if (body.getMsgid().equals(message.getKeyId())) {
			showToask("发送请求成功，等待对方验证!");
			CIMConnectorManager.removeMessageSendListener(body.getMsgid());
			if (msgkey.contains(body.getMsgid())) {
				msgkey.remove(body.getMsgid());
			}

		}
	}

	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {
		hideProgressDialog();
		// The listener is removed whether or not the id matches the latest request.
		CIMConnectorManager.removeMessageSendListener(body.getMsgid());

		if (body.getMsgid().equals(message.getKeyId())) {
			showToask("发送请求失败，请稍候再试!");
			if (msgkey.contains(body.getMsgid())) {
				msgkey.remove(body.getMsgid());
			}
		}
	}

	class Conss {
		ArrayList<ContactBean> contacts;

		public ArrayList<ContactBean> getContacts() {
			return contacts;
		}

		public void setContacts(ArrayList<ContactBean> contacts) {
			this.contacts = contacts;
		}

		@Override
		public String toString() {
			return "Conss [contacts=" + contacts + "]";
		}

	}

	@Override
	public void adapterback(String userId, int friendId) {
		// friendId is a position in mContacts, not an id; entries with a null userId send nothing.
		String id = mContacts.get(friendId).getUserId();
		if (id != null) {
			sendAllyRequest(userId, id);
		}
	}

	public void sendAllyRequest(String userId, String friendId) {
		String token = "我是"
				+ GaldezaApplication.getInstance().getCurrentUser().name;
		// The request text uses the application's current user name, while the profile fields come
		// from UserDBManager.
		User source = UserDBManager.getManager().getCurrentUser();
		HashMap<String, Object> inputData = new HashMap<String, Object>();
		inputData.put("userId", source.keyId);
		inputData.put("userAccount", source.account);
		inputData.put("userIcon", source.icon);
		inputData.put("userName", source.name);
		inputData.put("requestMsg", token);
		if (friendId != null) {
			message.type = CIMConstant.MsgOperType.TYPE_100;
			message.userId = friendId;
			message.content = JSON.toJSONString(inputData);
			// A fresh UUID per request becomes the message id that the listener, msgkey and the
			// send callbacks all key on.
			message.keyId = StringUtils.getUUID();
			MsgBody body = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
			// The listener is registered before sendMessage so the result for this id has
			// somewhere to go.
			CIMConnectorManager.registerMessageSendListener(this, this,
					body.getMsgid());
			CIMMessageSendHandler.getInstance(this).sendMessage(body);
			if (!msgkey.contains(body.getMsgid())) {
				msgkey.add(body.getMsgid());
			}
			showProgressDialog("正在请求,请稍后......");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters leftover listeners so no send result is routed to this finished activity.
		if (!msgkey.isEmpty()) {
			for (String msgid : msgkey) {
				CIMConnectorManager.removeMessageSendListener(msgid);
			}
			return;
		}
	}
}
