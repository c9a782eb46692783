/*
 * Screen for editing an existing circle tag: it shows the tag's name and members in a grid and
 * lets the user remove members, add more through TagsEditActivity, rename the tag or delete it.
 * Member ids come in as a comma-separated string in the static ids field. onResume reloads friends
 * from that field, and initData rebuilds cItems, the grid's backing list, with one entry per
 * friend followed by ADD and MINUS cells. Save and delete requests share apiParams, which
 * getRequestParams returns. On a "200" code the local tag row is changed, and this screen and any
 * referenced TagsEditActivity are finished.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditTagsActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser, CustomDialog.OnOperationListener {
	private GridView gridView;
	private List<Friend> friends;
	private MemberDetailAdapter adapter;
	/**
	 * Backing list for the grid: friend entries first, then the ADD and MINUS entries appended
	 * last by initData.
	 */
	private List<ChoosedItem> cItems = new ArrayList<ChoosedItem>();
	/**
	 * Controls whether per-member delete badges show: MINUS toggles it, opening ADD clears it, and
	 * removing a member sets it.
	 */
	boolean isShow = false;
	/**
	 * Comma-separated member keyIds. Because it is static, each onResume reads it again, and the
	 * save button overwrites it with the members being saved.
	 */
	public static String ids;
	private HttpAPIRequester requester;
	private EditText tagsNameEdit;
	private Button deleteBtn;
	public String tagName;
	/**
	 * Key of the tag being edited, used for both the server requests and the local row; it is 0
	 * when the intent has no tagId.
	 */
	private int keyId;
	private Button rightBtn;
	private CustomDialog customDialog;
	/**
	 * Read once when the activity is constructed; its keyId is sent as userId in every request.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tags);
		initViews();
	}

	public void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("编辑标签");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.choosefriend_grid);
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		tagsNameEdit = (EditText) findViewById(R.id.tags_edit);
		deleteBtn = (Button) findViewById(R.id.delete_tag_btn);
		deleteBtn.setOnClickListener(this);
		requester = HttpAPIRequester.getInstance();
		// The intent extras seed the screen: ids for the members, tagId for the record key.
		ids = getIntent().getStringExtra("ids");
		keyId = getIntent().getIntExtra("tagId", 0);
		// Set once here, so that a name typed before picking members survives the return.
		tagName = getIntent().getStringExtra("tagName");
		if (StringUtils.isNotEmpty(tagName)) {
			tagsNameEdit.setText(tagName);
		}
		rightBtn.setText("修改");
		rightBtn.setTextSize(12);
		rightBtn.setLayoutParams(new LinearLayout.LayoutParams(100, 60));
		rightBtn.setBackgroundResource(R.drawable.btngreen_shape_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		adapter = new MemberDetailAdapter();
		gridView.setAdapter(adapter);
		// onLeftClick sends the delete request; onRightClick only closes the dialog.
		customDialog = new CustomDialog(this);
		customDialog.setOperationListener(this);
		customDialog.setTitle("删除标签");
		customDialog.setMessage("标签中的联系人不会被删除,是否删除标签");
		customDialog.setButtonsText("确定", "取消");
	}

	private void initData() {
		// Clearing first makes each call reflect only the current friends list, with no entries
		// left from the previous build.
		cItems.clear();
		// Both branches build the same entries except the show flag, which copies isShow so badge
		// visibility survives a rebuild.
		if (isShow) {
			if (friends.size() > 0) {
				for (Friend f : friends) {
					ChoosedItem item = new ChoosedItem();
					item.setcId(f.keyId);
					item.setIcon(f.icon);
					item.setName(f.name);
					item.setAdd(false);
					item.setMinus(false);
					item.setShow(true);
					cItems.add(item);
				}
			}
		} else {
			if (friends.size() > 0) {
				for (Friend f : friends) {
					ChoosedItem item = new ChoosedItem();
					item.setcId(f.keyId);
					item.setIcon(f.icon);
					item.setName(f.name);
					item.setAdd(false);
					item.setMinus(false);
					item.setShow(false);
					cItems.add(item);
				}
			}
		}
		// Control cells are identified by cId "ADD" and "MINUS"; getView, the click listener and
		// the save step all test cId against these strings.
		ChoosedItem addItem = new ChoosedItem();
		addItem.setcId("ADD");
		addItem.setIcon("");
		addItem.setName("");
		addItem.setAdd(true);
		addItem.setMinus(false);
		cItems.add(addItem);

		ChoosedItem minusItem = new ChoosedItem();
		minusItem.setcId("MINUS");
		minusItem.setIcon("");
		addItem.setName("");
		minusItem.setAdd(false);
		minusItem.setMinus(true);
		cItems.add(minusItem);
		// The listener reads cItems at click time, so it sees the list as rebuilt most recently.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping MINUS flips isShow and applies it to every entry, showing or hiding all
				// delete badges at once.
				if (cItems.get(position).getcId().equals("MINUS")) {
					if (!cItems.get(position).getcId().equals("ADD")) {
						isShow = !isShow;
						for (ChoosedItem c : cItems) {
							c.setShow(isShow);
						}
					}
					adapter.notifyDataSetChanged();
				}
				// Tapping ADD hides the badges and hands the current members to TagsEditActivity
				// as a comma list: friends 12 and 34 give "12,34,", trimmed to "12,34", and no
				// friends give "".
				if (cItems.get(position).getcId().equals("ADD") && !cItems.get(position).getcId().equals("MINUS")) {
					isShow = false;
					// This local ids shadows the static field, so EditTagsActivity.ids is not
					// changed here.
					String ids = "";
					for (Friend f : friends) {
						ids += f.getKeyId() + ",";
					}
					TagsEditActivity.ids = "";
					if (ids.length() > 0) {
						TagsEditActivity.ids = ids.substring(0, ids.length() - 1);
					}
					Intent intent = new Intent(EditTagsActivity.this, TagsEditActivity.class);
					intent.putExtra("isFromEdit", true);
					startActivity(intent);
				}
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return from TagsEditActivity, re-querying members from
		// the current static ids; grid removals that were not saved are replaced by this query.
		friends = FriendDBManager.getManager().queryFriendListByFriendIds(ids);
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.delete_tag_btn:
			customDialog.show();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The save branch rebuilds ids from cItems and skips the control cells, so members
			// removed in the grid are left out.
			ids = "";
			for (int i = 0; i < cItems.size(); i++) {
				if (!cItems.get(i).getcId().equals("ADD") && !cItems.get(i).getcId().equals("MINUS")) {
					ids += cItems.get(i).getcId() + ",";
				}
			}
			// An empty name stops the request, though ids has already been rebuilt by this point.
			if (StringUtils.isEmpty(tagsNameEdit.getText().toString())) {
				showToask("标签名字不能为空!");
			} else {
				// Strips the trailing comma, so "12,34," becomes "12,34"; with no members ids
				// stays "" and is sent empty.
				if (ids.length() > 1) {
					ids = ids.substring(0, ids.length() - 1);
				}
				showProgressDialog("正在修改...", true);
				apiParams.clear();
				apiParams.put("userId", user.getKeyId());
				apiParams.put("tag", tagsNameEdit.getText().toString());
				apiParams.put("ids", ids);
				apiParams.put("keyId", keyId + "");
				// The requester pulls the parameters through getRequestParams, which returns
				// apiParams as filled just above.
				requester.execute(URLConstant.CIRCLE_TAGS_UPDATE, this);
			}
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		// Both url checks run; the url tells which request answered, and only code "200" counts as
		// success.
		if (url.equals(URLConstant.CIRCLE_TAGS_UPDATE)) {
			if (code.equals("200")) {
				showToask("修改成功!");
				// The local record changes only after the server confirms, using ids as rebuilt by
				// the save button and the name as currently typed.
				CircleTags cTags = CircleTagsDBManager.getManager().queryById(keyId);
				cTags.setIds(ids);
				cTags.setTag(tagsNameEdit.getText().toString());
				CircleTagsDBManager.getManager().modifyCircleTag(cTags);
				finish();
				// If a TagsEditActivity instance is still referenced in the static field, it is
				// closed as well.
				if (TagsEditActivity.mActivity != null) {
					TagsEditActivity.mActivity.finish();
				}
			} else {
				showToask("修改失败!");
			}
		}
		if (url.equals(URLConstant.CIRCLE_TAGS_DELETE)) {
			if (code.equals("200")) {
				showToask("删除成功!");
				// The local row is removed by keyId only after the server reports success.
				CircleTagsDBManager.getManager().deleteTag(keyId);
				finish();
				if (TagsEditActivity.mActivity != null) {
					TagsEditActivity.mActivity.finish();
				}
			} else {
				showToask("删除失败!");
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Every request failure shows the same network message and leaves local data unchanged.
		hideProgressDialog();
		showToask("请求失败,请检查网络情况!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onLeftClick() {
		// Confirming in the dialog sends the delete request with only userId and keyId, after
		// clearing any parameters left from a save.
		showProgressDialog("标签删除中...");
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		apiParams.put("keyId", keyId + "");
		requester.execute(URLConstant.CIRCLE_TAGS_DELETE, this);
		customDialog.cancel();
	}

	@Override
	public void onRightClick() {
		customDialog.cancel();
	}

	/**
	 * Grid adapter over cItems. It inflates a fresh view on every call instead of reusing
	 * convertView, so each cell is built from its current entry.
	 */
	private class MemberDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cItems.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Control cells reuse the member layout, load a local drawable and pass an empty URL.
			if (cItems.get(position).getcId().equals("ADD") || cItems.get(position).getcId().equals("MINUS")) {
				if (cItems.get(position).getcId().equals("ADD")) {
					convertView = getLayoutInflater().inflate(R.layout.item_group_member, null);
					WebImageView icon = (WebImageView) convertView.findViewById(R.id.child_item_head);
					icon.load("", R.drawable.add_member_group);
				} else if (cItems.get(position).getcId().equals("MINUS")) {
					convertView = getLayoutInflater().inflate(R.layout.item_group_member, null);
					WebImageView icon = (WebImageView) convertView.findViewById(R.id.child_item_head);
					icon.load("", R.drawable.min_member_group);
				}
			} else {
				ViewHolder viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_group_member, null);
				viewHolder.icon = (WebImageView) convertView.findViewById(R.id.child_item_head);
				viewHolder.name = (TextView) convertView.findViewById(R.id.username);
				viewHolder.delImage = (ImageView) convertView.findViewById(R.id.del_icon);
				viewHolder.icon.load(Constant.BuildIconUrl.getIconUrl(cItems.get(position).getIcon()), R.drawable.default_avatar);
				viewHolder.name.setText(cItems.get(position).getName());
				if (cItems.get(position).isShow()) {
					viewHolder.delImage.setVisibility(View.VISIBLE);
				} else {
					viewHolder.delImage.setVisibility(View.GONE);
				}
				// A badge click removes the first friend whose keyId matches the cell's cId, in
				// memory only. It then rebuilds with isShow true so the badges stay up for further
				// removals.
				viewHolder.delImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isShow = true;
						String keyId = cItems.get(position).getcId();
						for (Friend f : friends) {
							if (f.keyId.equals(keyId)) {
								// break right after remove keeps the for-each loop from stepping
								// on through the changed list.
								friends.remove(f);
								break;
							}
						}
						initData();
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of a member cell; MemberDetailAdapter creates one per call and does not
	 * store it on the view.
	 */
	class ViewHolder {
		WebImageView icon;
		TextView name;
		ImageView delImage;
	}
}
