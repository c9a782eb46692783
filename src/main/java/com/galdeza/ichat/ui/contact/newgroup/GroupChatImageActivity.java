/*
 * Shows every image message of one group in a grid, loaded from GroupMessageDBManager. A tap opens
 * the image in ChatImageActivity. A long press offers saving one image to the device gallery or
 * deleting it. The top-right button toggles a selection mode, in which row checkboxes fill
 * selectedData and the bottom save and delete buttons act on that batch. The activity registers
 * with EventBus only when a groupId is given, and it reloads the grid whenever a GroupChatEvent
 * for the same group reports changed messages.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.ChatImageActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.ToastManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;

public class GroupChatImageActivity extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * The adapter holds this same list object, so clearing, refilling or removing from it here
	 * changes what the grid shows.
	 */
	private ArrayList<GroupMessage> msgData = new ArrayList<GroupMessage>();

	private GridView gvImage;
	private GroupChatImageAdapter adapter;
	private TextView tvTitle;
	private Button btnRigth, btnSave, btnDelete;

	private String groupId;
	private ChooseWayDialog mDia;
	/**
	 * Set on each long press and read later by the shared dialog callback. The dialog is created
	 * only once, so it cannot capture each press's position.
	 */
	private int currentSelectPosition = 0;
	private View layoutSavaDel;
	/**
	 * Holds the messages ticked in selection mode. Lookups and removals go through List.contains
	 * and List.remove, which rely on GroupMessage.equals.
	 */
	private ArrayList<GroupMessage> selectedData = new ArrayList<GroupMessage>();

	/**
	 * Mirrors the adapter's checkbox mode and is passed along on every
	 * notifyDataSetChanged(boolean) call.
	 */
	private boolean isShowSelect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_image);
		groupId = this.getIntent().getStringExtra("groupId");
		// With no groupId, the screen closes before building views or registering for events.
		if (StringUtils.isEmpty(groupId)) {
			finish();
		} else {
			initViews();
			EventBus.getDefault().register(this);
		}
	}

	private void initViews() {
		tvTitle = (TextView) this.findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("群聊图片");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);

		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		btnRigth = (Button) this.findViewById(R.id.TOP_RIGHT_BUTTON);
		btnRigth.setText("选择");
		btnRigth.setOnClickListener(this);

		btnDelete = (Button) this.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);
		btnSave = (Button) this.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		layoutSavaDel = this.findViewById(R.id.layout_save_del);
		gvImage = (GridView) this.findViewById(R.id.gv_group_chat_image);
		// The data must be loaded, and btnRigth and layoutSavaDel assigned, before
		// checkDataIsEmpty runs, because it reads all three.
		msgData.addAll(GroupMessageDBManager.getManager().queryImageMessage(groupId));
		checkDataIsEmpty();

		adapter = new GroupChatImageAdapter(this, msgData);
		gvImage.setAdapter(adapter);
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(GroupChatImageActivity.this, ChatImageActivity.class);
				intent.putExtra("friendId", msgData.get(pos).getGroupId());
				intent.putExtra("isGroup", true);
				// The message is sent as a Serializable extra, so the cast needs GroupMessage to
				// implement Serializable.
				intent.putExtra("currentMsg", (Serializable) msgData.get(pos));
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, 0);
			}
		});
		gvImage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				currentSelectPosition = pos;
				// Built lazily on the first long press, then reused. Each press only updates
				// currentSelectPosition before showing it again.
				if (mDia == null) {
					mDia = new ChooseWayDialog(GroupChatImageActivity.this);
					mDia.setWayBack(new ChooseWayDialog.ChooseBack() {
						@Override
						public void wayback(int wayType) {
							mDia.cancel();

							// wayType 0 is handled as save, and any other value as delete.
							if (wayType == 0) {
								// 保存图片
								ChatMessageItem.MsgItemImage item = JSONObject.parseObject(msgData.get(currentSelectPosition)
										.getContent(), ChatMessageItem.MsgItemImage.class);
								// The message content is parsed as an image item, and the cached
								// local file of its full image is copied into MediaStore. A null
								// or empty URL shows no toast at all.
								String bitmapPath = Constant.BuildIconUrl.getCacheIconPath(item.image);
								try {
									String url = MediaStore.Images.Media.insertImage(getContentResolver(),
											bitmapPath, "", "");
									if (StringUtils.isNotEmpty(url)) {
										ToastManager.getManager().show("图片已保存于" + url);
									}
								} catch (FileNotFoundException e) {
									ToastManager.getManager().show("保存失败");
								}

							} else {
								// 删除图片
								GroupMessage msg = msgData.get(currentSelectPosition);
								// Removes the row from the database, then reloads the whole list
								// instead of editing msgData. Unlike the batch delete, it posts no
								// GroupChatEvent.
								GroupMessageDBManager.getManager().deleteMessage(msg.getKeyId());
								onDataChanged();
								ToastManager.getManager().show("删除成功");
							}
						}
					});
					mDia.settitle("选项");
					mDia.setData("保存", "删除", null);
				}
				mDia.show();
				return true;
			}
		});
		gvImage.setEmptyView(findViewById(R.id.layout_empty));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_save:
			save();
			break;
		case R.id.btn_delete:
			delete();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Leaving selection mode clears selectedData, so the next selection starts empty.
			if (isShowSelect) {
				isShowSelect = false;
				layoutSavaDel.setVisibility(View.GONE);
				btnRigth.setText("选择");
				selectedData.clear();
			} else {
				isShowSelect = true;
				layoutSavaDel.setVisibility(View.VISIBLE);
				btnRigth.setText("取消");
			}
			adapter.notifyDataSetChanged(isShowSelect);
			break;
		}
	}

	private void checkDataIsEmpty() {
		// With no images, the select button is hidden, and the save/delete bar is hidden if it is
		// still on screen. isShowSelect itself is not reset here.
		if (msgData == null || msgData.isEmpty()) {
			btnRigth.setVisibility(View.GONE);
			if (layoutSavaDel.isShown()) {
				layoutSavaDel.setVisibility(View.GONE);
			}
		} else {
			btnRigth.setVisibility(View.VISIBLE);
		}
	}

	private void delete() {
		// Each ticked message is removed from the database and from msgData, and the grid is
		// redrawn once per message.
		if (!selectedData.isEmpty()) {
			this.showProgressDialog("正在删除，请稍候");
			for (GroupMessage message : selectedData) {
				GroupMessageDBManager.getManager().deleteMessage(message.getKeyId());
				msgData.remove(message);
				adapter.notifyDataSetChanged(isShowSelect);
			}
			hideProgressDialog();
			selectedData.clear();
			// This activity is subscribed to the same group, so posting from the main thread makes
			// onEvent reload msgData from the database right away.
			GroupChatEvent event = new GroupChatEvent(groupId);
			event.setGroupMessageChanged(true);
			EventBus.getDefault().post(event);
			ToastManager.getManager().show("删除成功");
			checkDataIsEmpty();
		} else {
			this.showToask("请先选择要删除的图片");
		}
	}

	/**
	 * success counts only non-empty URLs, fail counts only FileNotFoundException, and a null URL
	 * counts as neither. Example: three ticked images, two saved and one missing file, produce
	 * "2张图片保存成功，1张图片保存失败".
	 */
	private void save() {
		if (!selectedData.isEmpty()) {
			this.showProgressDialog("正在保存，请稍候");
			int success = 0, fail = 0;
			for (GroupMessage message : selectedData) {
				ChatMessageItem.MsgItemImage item = JSONObject.parseObject(message.getContent(), ChatMessageItem.MsgItemImage.class);
				String bitmapPath = Constant.BuildIconUrl.getCacheIconPath(item.image);
				try {
					String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapPath, "", "");
					if (StringUtils.isNotEmpty(url)) {
						success++;
					}
				} catch (FileNotFoundException e) {
					fail++;
				}
			}
			hideProgressDialog();
			StringBuffer sb = new StringBuffer();
			sb.append(success).append("张图片保存成功");
			if (fail > 0) {
				sb.append("，").append(fail).append("张图片保存失败");
			}
			ToastManager.getManager().show(sb.toString());
		} else {
			this.showToask("请先选择要保存的图片");
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering here stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class GroupChatImageAdapter extends BaseAdapter {

		private ArrayList<GroupMessage> msgData;
		private Context context;
		private LayoutInflater inflater;
		private boolean isShowCheckBox = false;

		/**
		 * Keeps a reference to the caller's list, not a copy.
		 */
		public GroupChatImageAdapter(Context context, ArrayList<GroupMessage> msgData) {
			this.context = context;
			this.msgData = msgData;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return msgData.size();
		}

		@Override
		public GroupMessage getItem(int pos) {
			return msgData.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolde viewHolde;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_group_chat_image, parent, false);
				viewHolde = new ViewHolde();
				viewHolde.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_selected);
				viewHolde.ivImage = (WebImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(viewHolde);
			} else {
				viewHolde = (ViewHolde) convertView.getTag();
			}
			GroupMessage msg = getItem(pos);
			// The grid shows the content's "thumbnail" image, while saving uses the full "image"
			// field.
			JSONObject json = JSON.parseObject(msg.getContent());
			viewHolde.ivImage.load(Constant.BuildIconUrl.getIconUrl(json.getString("thumbnail")),
					R.drawable.circle_default_bg);

			// The row position is stored on the checkbox so the shared listener can map a tick
			// back to its message.
			viewHolde.cbSelected.setTag(pos);
			if (isShowCheckBox) {
				viewHolde.cbSelected.setVisibility(View.VISIBLE);
				// detach the recycled listener so restoring the state does not alter the selection
				viewHolde.cbSelected.setOnCheckedChangeListener(null);
				if (selectedData.contains(msg)) {
					viewHolde.cbSelected.setChecked(true);
				} else {
					viewHolde.cbSelected.setChecked(false);
				}
				viewHolde.cbSelected.setOnCheckedChangeListener(onCheckedChangeListener);
			} else {
				viewHolde.cbSelected.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * The mode is stored before redrawing, so getView shows or hides every checkbox to match.
		 */
		public void notifyDataSetChanged(boolean isShowCheckBox) {
			this.isShowCheckBox = isShowCheckBox;
			super.notifyDataSetChanged();
		}

		private class ViewHolde {
			CheckBox cbSelected;
			WebImageView ivImage;
		}

		/**
		 * One instance is shared by all rows. It resolves the row through the checkbox tag and
		 * updates the activity's selectedData.
		 */
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int position = (Integer) buttonView.getTag();
				GroupMessage msg = msgData.get(position);
				if (isChecked == true) {
					selectedData.add(msg);
				} else {
					selectedData.remove(msg);
				}
			}
		};
	}

	/**
	 * Clears and refills the shared list in place from the database, then refreshes both the grid
	 * and the select button state.
	 */
	private void onDataChanged() {
		msgData.clear();
		msgData.addAll(GroupMessageDBManager.getManager().queryImageMessage(groupId));
		adapter.notifyDataSetChanged(isShowSelect);
		checkDataIsEmpty();
	}

	/**
	 * Delivered on the main thread. Only events for this groupId that mark messages as changed
	 * cause a reload.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(GroupChatEvent event) {
		if (event.getGroupId().equals(groupId)) {
			if (event.isGroupMessageChanged()) {
				onDataChanged();
			}
		}
	}
}
