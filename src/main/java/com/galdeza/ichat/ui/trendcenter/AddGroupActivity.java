/*
 * Lets the user pick friends from the local friend database and create a named group with them
 * through an HTTP request. onCreate wires the views, then loads the friends sorted by their sort
 * letters. Tapping a row toggles it in both the main list and a horizontal strip of selected
 * friends, and tapping the strip removes a friend. The search box filters by name substring or
 * pinyin prefix, and shownFriends tracks the displayed list so clicks map to the right friend. The
 * confirm button opens a dialog whose name and summary are sent with the selected ids, and success
 * sets a cache flag and closes the screen.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CreateGroupAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ArticleBean;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomEditDialog_New;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.group.CheckedImgAdapter;
import com.galdeza.ichat.ui.contact.group.HorizontalListView;
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * ClassName:AddGroupActivity 邀请朋友创建分组
 * Function: 选择朋友
 *
 */
public class AddGroupActivity extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener, AdapterView.OnItemClickListener,FileUploader.OnUploadCallBack{
	private Button btnBack, btnSubmit;
	/**
	 * Holds every friend in sorted order. selectedFriends holds the same objects, so a friend's
	 * selected flag is shared by both lists.
	 */
	private ArrayList<CreateGroupAdapter.CreateGroupFriend> friends = new ArrayList<CreateGroupAdapter.CreateGroupFriend>();
	private ArrayList<CreateGroupAdapter.CreateGroupFriend> selectedFriends = new ArrayList<CreateGroupAdapter.CreateGroupFriend>();
	private ClearEditText mSearch;
	private CreateGroupAdapter friendsAdapter;//联系人列表适配器
	private CheckedImgAdapter selectedFriendsAdapter;//头像列表适配器
	private HorizontalListView lvSelectedFriends;
	private ListView list_friends ;
	private HttpAPIRequester requester;
	private Group mGroup;
	/**
	 * Cleared and refilled by doSubmit and returned unchanged by getRequestParams.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	ArrayList<String> ids = new ArrayList<String>();
    CustomEditDialog_New editDialog = null;
	/**
	 * 滑动字母导航条
	 */
	private MyLetterView right_letter;
	private TextView dialog;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列的比较器
	 */
	private CreateGroupComparator pinyinComparator;
	/**
	 * Starts as the full list, and filterData points it at the filtered list. onItemClick indexes
	 * into it, so it must always match what friendsAdapter shows.
	 */
	private List<CreateGroupAdapter.CreateGroupFriend> shownFriends = friends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		requester = new HttpAPIRequester(this);
		initViews();
		initRightLetterView();
		// Must run after initViews, because loadFriends sorts with pinyinComparator and notifies
		// friendsAdapter, both created there.
		loadFriends();
	}
	private ImageView mImg;
	private GridView mGrid;
	private void initViews() {
		mImg=(ImageView) findViewById(R.id.img_group);
		mGrid=(GridView) findViewById(R.id.grid_group);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText("确定");
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundResource(R.drawable.top_button_right_selector);

		TextView titleTextView = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTextView.setText("添加参与人");
		
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new CreateGroupComparator();

		
		list_friends = (ListView) findViewById(R.id.list_friends);
		friendsAdapter = new CreateGroupAdapter(AddGroupActivity.this, friends,ids);
		list_friends.setAdapter(friendsAdapter);
		list_friends.setOnItemClickListener(this);

		lvSelectedFriends = (HorizontalListView)findViewById(R.id.lv_selected_friend);
		selectedFriendsAdapter = new CheckedImgAdapter(this, selectedFriends);
		lvSelectedFriends.setAdapter(selectedFriendsAdapter);
		lvSelectedFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// If the tapped friend is still marked in the main list, setSelected() is called
				// and friendsAdapter redrawn so that row unchecks, before the friend leaves the
				// strip.
				if(selectedFriends.get(position).isSelected()){
					selectedFriends.get(position).setSelected();
					friendsAdapter.notifyDataSetChanged();
				}
				selectedFriends.remove(position);
				selectedFriendsAdapter.notifyDataSetChanged();
				setSelectedListViewShowOrHide();
			}
		});
		
		mSearch = (ClearEditText) findViewById(R.id.input_search_creatGroup);
		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters again on every change to the search text.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initRightLetterView() {
		right_letter = (MyLetterView) findViewById(R.id.right_letter);
		dialog = (TextView) findViewById(R.id.dialog);
		right_letter.setTextView(dialog);
		right_letter
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	/**
	 * 加载本地联系代数据
	 */
	public void loadFriends() {
		// Clearing first keeps a repeated call from duplicating rows. The local variable below
		// shadows the field, hence this.friends.
		this.friends.clear();
		List<Friend> friends = FriendDBManager.getManager().queryFriendList();
		for (Friend f : friends) {	
			CreateGroupAdapter.CreateGroupFriend friend = new CreateGroupAdapter.CreateGroupFriend();
			friend.friend=f;
			this.friends.add(friend);
		}
		Collections.sort(this.friends, pinyinComparator);
		friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// At least one friend must be picked before the group dialog opens; otherwise only a
			// toast is shown.
			if(selectedFriends != null && !selectedFriends.isEmpty()) {
				editDialog = new CustomEditDialog_New(this);
				editDialog.setButtonsText("取消", "确定");
				editDialog.setOperationListener(new EditDiaCallback());
				editDialog.setEditHint("分组描述");
				editDialog.setTitle("添加可视小组");
				editDialog.setInputVisiable(0);
				editDialog.setInputHite("设置分组名称");
				editDialog.showclose();
				editDialog.show();
			} else {
				showToask("您还没添加好友呢...");
			}
			break;
		default:
			break;
		}
	}
	
	private void setSelectedListViewShowOrHide() {
		// Visibility is changed only when it differs from the wanted state, hiding the strip when
		// it is empty and showing it otherwise.
		if(selectedFriends.size() <= 0 && lvSelectedFriends.getVisibility() != View.GONE) {
			lvSelectedFriends.setVisibility(View.GONE);
		} else if(selectedFriends.size() > 0 && lvSelectedFriends.getVisibility() != View.VISIBLE) {
			lvSelectedFriends.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes shownFriends, which may be the filtered list. The same object is added
		// to or removed from selectedFriends, and then its flag is toggled.
		if(shownFriends.get(position).isSelected()) {
			selectedFriends.remove(shownFriends.get(position));
		} else {
			selectedFriends.add(shownFriends.get(position));
		}
		shownFriends.get(position).setSelected();
		friendsAdapter.notifyDataSetChanged();
		selectedFriendsAdapter.notifyDataSetChanged();
		// Scrolls the strip to its last item so a newly added friend is in view.
		lvSelectedFriends.setSelection(selectedFriendsAdapter.getCount()-1);
		setSelectedListViewShowOrHide();
	}
	
    class EditDiaCallback implements CustomDialog.OnOperationListener{

		@Override
		public void onLeftClick() {
			editDialog.dismiss();
		}

		@Override
		public void onRightClick() {

			// The input field carries the name and the edit field carries the summary, matching
			// the hints set in onClick.
			doSubmit(editDialog.getInputText(),editDialog.getEditText());
			editDialog.dismiss();
		}
		
	}
	
	/**
	 * Each keyId is prefixed with a comma, and then the leading comma is cut. For keyIds 5 and 9
	 * this gives ",5,9" and then "5,9", and with nothing selected the string stays empty. A null
	 * name or summary leaves its key out.
	 */
	private void doSubmit(String groupName,String summary) {
		params.clear();
		String users="";
		for(int i = 0; i < selectedFriends.size();i++) {
			CreateGroupAdapter.CreateGroupFriend  f = selectedFriends.get(i);
			users +=","+((Friend)f.friend).keyId;
		}
		String newUsers="";
		if(users.length()>0){
			newUsers=users.substring(1, users.length());
		}
		
		params.put("userId",UserDBManager.getManager().getCurrentUser().getId());
		if(groupName!=null){
			params.put("name", groupName);
		}
		if(summary!=null){
			params.put("summary", summary);	
		}
		params.put("friendId",newUsers);	
	     // getRequestParams returns params, so params is fully built before this call. The
	     // response is typed as ArticleBean.
	     requester.execute(new TypeReference<ArticleBean>(){}.getType(), null,URLConstant.ADDARTICLEGROUP);

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,String url) {
		// Only code "200" for this url counts as success. Any other code leaves the screen open
		// with no message.
		if(url.equals(URLConstant.ADDARTICLEGROUP)&&code.equals("200")){
			 showToask("添加成功");
	           // Marks the shared cache flag so code reading ISARTICLEGROUPCHANGE can tell that a
	           // group was added.
	           GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISARTICLEGROUPCHANGE, true);
			 finish();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		showToask("添加失败！");
		F.out("==================>onFailed");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return params;
	}

	@Override
	public void onRequest(String url) {
		showToask("添加中，请稍等...");
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Only the query is lower-cased. Names are tested as stored, so the substring test is
		// case-sensitive on the name side.
		String s=filterStr.toLowerCase();
		List<CreateGroupAdapter.CreateGroupFriend> filterDateList = new ArrayList<CreateGroupAdapter.CreateGroupFriend>();

		if (TextUtils.isEmpty(s)) {
			// An empty query reuses the full list object itself, so the sort below reorders
			// friends in place.
			filterDateList = this.friends;
		} else {
			filterDateList.clear();
			for (CreateGroupAdapter.CreateGroupFriend sortModel : this.friends) {
				String name = sortModel.friend.getName();
						
				if (name == null) {
					continue;
				} else {
					// A friend matches when its name contains the query or its converted spelling
					// starts with it. Names that are null never match.
					if (name.indexOf(s.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									s.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		shownFriends = filterDateList;
		friendsAdapter.updateListView(filterDateList);
	}

	@Override
	public void complete(String key, File temp) {
		try {
			// Moves the finished temp file into the cache directory, named by the MD5 of the icon
			// URL built from mGroup.icon.
			FileUtils.moveFile(temp, new File(Constant.CACHE_DIR+"/"+MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(mGroup.icon))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void failed(Exception ex, String key) {
	}
	
	/**
	 * 排序用比较器
	 *
	 */
	public class CreateGroupComparator implements Comparator<CreateGroupAdapter.CreateGroupFriend> {

		@Override
		public int compare(CreateGroupAdapter.CreateGroupFriend o1, CreateGroupAdapter.CreateGroupFriend o2) {
			// Equal letters tie, "@" sorts before any other letter, and "#" sorts after any other
			// letter. Other letters fall back to String order, so "@" vs "A" gives -1, "A" vs "#"
			// gives -1, and "B" vs "A" gives a positive value.
			if (o1.friend.getSortLetters().equals(o2.friend.getSortLetters())) {
				return 0;
			} else if ((o1.friend.getSortLetters().equals("@"))
					|| (o2.friend.getSortLetters().equals("#"))) {
				return -1;
			} else if ((o1.friend.getSortLetters().equals("#"))
					|| (o2.friend.getSortLetters().equals("@"))) {
				return 1;
			} else {
				return o1.friend.getSortLetters().compareTo(o2.friend.getSortLetters());
			}
		}
	}
	
	/**
	 * 触屏右侧字母导航条的事件类
	 *
	 */
	private class LetterListViewListener implements
			MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// "↑" jumps to the top. Any other letter jumps to the first row of its section, and -1
			// means no row has that letter.
			if (s.equals("↑")) {
				list_friends.setSelection(0);
			} else {
				int position = friendsAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					list_friends.setSelection(position);
				}
			}
		}

	}
	/**
	 * 网格适配器
	 *
	 */
	class GridAdp extends BaseAdapter {
		ArrayList<CreateGroupAdapter.CreateGroupFriend> mSelectedFriends;
		public GridAdp(ArrayList<CreateGroupAdapter.CreateGroupFriend> selectedFriends){
			mSelectedFriends=selectedFriends;
		}
		@Override
		public int getCount() {
			// One cell for the current user plus one per selected friend, capped at nine cells.
			// For example, 3 selected gives 4 cells, 8 or more gives 9, and a null list gives 1.
			return mSelectedFriends!=null?(mSelectedFriends.size()<8?mSelectedFriends.size()+1:9):1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, and convertView is never reused.
			View view=(View) getLayoutInflater().inflate(R.layout.grid_img, null);
			HeadPictureView headView= (HeadPictureView) view.findViewById(R.id.imageView1);
			if(mSelectedFriends!=null){
				// Cell 0 always shows the current user, and cell n shows selected friend n-1.
				if(position!=0){
					headView.load(Constant.BuildIconUrl.getIconUrl(mSelectedFriends.get(position-1).friend.getWebIcon()), mSelectedFriends.get(position-1).friend.getDefaultIconRID());
				}else{
					headView.load(UserDBManager.getManager().getCurrentUser().icon, UserDBManager.getManager().getCurrentUser().getDefaultIconRID());

				}}
			else{
				headView.load(UserDBManager.getManager().getCurrentUser().icon, UserDBManager.getManager().getCurrentUser().getDefaultIconRID());
			}
			return view;
		}
		
	}
}
