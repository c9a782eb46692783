/*
 * Moves one friend into another friend group. The spinner lists groups read from the local
 * FriendGroup table, and the confirm button sends a move request through the shared
 * HttpAPIRequester. The requester reads parameters via getRequestParams and reports back through
 * onRequest, onSuccess and onFailed. apiParams is shared state: userId is set once at
 * construction, while friendId and toGroupId are overwritten per request. On code "200" the local
 * Friend row gets the new group id and the listener is notified. setFriendId must be called before
 * the user confirms, or nothing is sent.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.FriendGroup;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.cim.client.android.OnContactChangedListener;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.FriendGroupDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友分组选择对话框
 * 
 *
 */
public class FriendGroupDialog extends Dialog implements View.OnClickListener, HttpAPIResponser {
	private Context context;
	private OnContactChangedListener dataChangeListener;
	private HashMap<String, Object> apiParams = new HashMap<String, Object>();
	private Spinner spFriendGroup;
	private List<FriendGroup> data;
	private String friendId;
	private CommonAdapter<FriendGroup> adapter;
	// 进度框
	private CustomProgressDialog progressDialog;
	// ToastView
	private View toaskView;
	// Toast
	private Toast toast;
	private HttpAPIRequester requester;

	public FriendGroupDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_friend_group);
		spFriendGroup = (Spinner) findViewById(R.id.sp_friend_group);
		findViewById(R.id.dialogLeftBtn).setOnClickListener(this);
		findViewById(R.id.dialogRightBtn).setOnClickListener(this);
		toaskView = LayoutInflater.from(context).inflate(R.layout.toast_view,
				null);
		toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		toast.setView(toaskView);
		// This same list object is handed to the adapter, so later refreshes must refill it in
		// place rather than assign a new list.
		data = FriendGroupDBManager.getManager().queryFriendGroupList();
		adapter = new CommonAdapter<FriendGroup>(context, data,
				R.layout.simple_list_item_1) {
			@Override
			public void convert(CommonViewHolder helper, FriendGroup item) {
				helper.setText(android.R.id.text1, item.friendGroupName);
			}
		};
		spFriendGroup.setAdapter(adapter);
		requester=HttpAPIRequester.getInstance();
		// getCurrentUser() must return a user here, because its key id is read directly.
		apiParams.put("userId", GaldezaApplication.getInstance()
				.getCurrentUser().getKeyId());
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public void setOnContactChangedListener(
			OnContactChangedListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	@Override
	public void show() {
		// Reloading on every show makes groups added since construction appear in the spinner.
		initData();
		super.show();
	}

	public void initData() {
		// Clearing and refilling the adapter's own list keeps the adapter bound to it; replacing
		// the field would leave the spinner showing stale data.
		data.clear();
		data.addAll(FriendGroupDBManager.getManager().queryFriendGroupList());
		adapter.notifyDataSetChanged();
	}

	private void showProgressDialog(String content, boolean cancancelable) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
		}
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancancelable);
		progressDialog.show();
	}

	private void showToask(String hint) {
		((TextView) toaskView.findViewById(R.id.toaskMessage)).setText(hint);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * No request is sent when friendId is empty or no group is selected. The selected spinner
	 * position is used as an index into data.
	 */
	private void changeFriendGroup() {
		int position = spFriendGroup.getSelectedItemPosition();
		if (!StringUtils.isEmpty(friendId) && position >= 0 && position < data.size()) {
			// Both keys are overwritten on each request; toGroupId is read back in onSuccess to
			// update the local row.
			apiParams.put("friendId", friendId);
			apiParams.put("toGroupId",
					data.get(position).keyId);
			// The requester pulls the parameters from getRequestParams and calls back into this
			// dialog, even though it is already cancelled.
			requester.execute(
					new TypeReference<JSONObject>() {
					}.getType(), null,
					URLConstant.FRIEND_GROUP_MOVE_URL, this);
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogLeftBtn:
			cancel();
			break;
		case R.id.dialogRightBtn:
			// The dialog closes before the request starts, so the progress spinner and result
			// toast appear over the underlying screen.
			cancel();
			changeFriendGroup();
			break;
		}
	}
	public static interface DataChangeListener {
		public void onDataHasChanged();
	}
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Only the move URL is handled; a response with any code other than "200" shows no
		// message.
		if (URLConstant.FRIEND_GROUP_MOVE_URL.equals(url)) {
			if ("200".equals(code)) {
				showToask("修改成功");
				Friend friend = FriendDBManager.getManager().queryFriendByUserId(
						friendId);
				// When the friend is not stored locally, a new Friend carrying only its key id and
				// the new group id is passed to update.
				if (friend == null) {
					friend = new Friend();
					friend.setKeyId(friendId);
				}
				// The group id comes from apiParams, which is the value sent in the latest
				// request.
				friend.setFriendGroupId((String) apiParams.get("toGroupId"));
				FriendDBManager.getManager().update(friend);
				if (dataChangeListener != null) {
					dataChangeListener.onContactChanged();
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Failure handling ignores the URL and always shows the failure toast.
		hideProgressDialog();
		showToask("修改失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		// The spinner is cancelable, so the user can dismiss it while the request is still
		// running.
		showProgressDialog("正在修改", true);
	}
}
