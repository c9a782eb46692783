/*
 * Lets the user pick friends to put in a chat group, either adding them to an existing group
 * passed in the intent or creating a new group first. Friends come from the local database, sorted
 * by sort letter, and can be narrowed by a search box or jumped to with the letter bar. Tapping a
 * row toggles it in selectedFriends, which the horizontal strip shows and can remove from. On
 * invite, the shared params map is refilled for each request and handed out by getRequestParams.
 * Creating a group must succeed before the member-add request is sent, and a successful add opens
 * the group chat.
 */
package com.galdeza.ichat.ui.contact.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CreateGroupAdapter;
import com.galdeza.ichat.adapter.CreateGroupAdapter.CreateGroupFriend;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.GroupChatActivity;
import com.galdeza.ichat.ui.contact.ContactGroupActivity;
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.CircularImageView;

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
 * 创建群活动类
 * 
 */
public class CreateGroupActivity1 extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener, AdapterView.OnItemClickListener, FileUploader.OnUploadCallBack {

	private CreateGroupAdapter friendsAdapter;
	private CheckedImgAdapter selectedFriendsAdapter;
	private Button btnSubmit, btnBack;
	private ListView list_friends;
	private HorizontalListView lvSelectedFriends;
	/**
	 * Every friend from the database in sorted order; the list adapter may show a filtered subset
	 * of these same entries.
	 */
	private ArrayList<CreateGroupAdapter.CreateGroupFriend> friends = new ArrayList<CreateGroupAdapter.CreateGroupFriend>();
	/**
	 * Selected entries in tap order, shared by reference with the strip adapter and read when the
	 * request is built.
	 */
	private ArrayList<CreateGroupAdapter.CreateGroupFriend> selectedFriends = new ArrayList<CreateGroupAdapter.CreateGroupFriend>();
	/**
	 * Cleared and refilled before each request; getRequestParams returns this same map.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Ids parsed from the newids extra and given to CreateGroupAdapter.
	 */
	ArrayList<String> ids = new ArrayList<String>();
	
	private HttpAPIRequester requester;
	private ClearEditText mSearch;
	private CharacterParser characterParser;
	private CreateGroupComparator pinyinComparator;

	/**
	 * When non-null, invite adds members to this group; when null, a group is created and this
	 * field is set to the server's result.
	 */
	private Group mGroup;
	private ImageView mImg;
	private CircularImageView mGImg;
	
	private MyLetterView right_letter;// 字母控件
	private TextView dialog;
	
	

	
	/**
	 * Grid cells for the current user plus the selection: position 0 is the current user, and
	 * position n shows selected entry n-1.
	 */
	class GridAdp extends BaseAdapter {
		
		ArrayList<CreateGroupFriend> mSelectedFriends;
		
		public GridAdp(ArrayList<CreateGroupFriend> selectedFriends) {
			mSelectedFriends = selectedFriends;
		}

		@Override
		public int getCount() {

			// One more cell than the selection, capped at 9: 3 selected gives 4 cells, 10 selected
			// gives 9, and a null list gives 1 cell for the user alone.
			return mSelectedFriends != null ? (mSelectedFriends.size() < 8 ? mSelectedFriends.size() + 1 : 9) : 1;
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
			final View v = getLayoutInflater().inflate(R.layout.grid_img, null);
			HeadPictureView iv = (HeadPictureView) v.findViewById(R.id.imageView1);
			
			if(mSelectedFriends != null){
				if (position != 0) {
					iv.load(Constant.BuildIconUrl.getIconUrl(mSelectedFriends.get(position - 1).friend.getWebIcon()), mSelectedFriends.get(position - 1).friend.getDefaultIconRID());
				}else{
					iv.load(UserDBManager.getManager().getCurrentUser().icon, UserDBManager.getManager().getCurrentUser().getDefaultIconRID());
				}
			}else{
				iv.load(UserDBManager.getManager().getCurrentUser().icon, UserDBManager.getManager().getCurrentUser().getDefaultIconRID());
			}
			
			return v;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group_1);
		//接收创建群需要的信息
		mGroup = (Group) getIntent().getSerializableExtra("groupId");
		ids.clear();
		// A comma-separated string such as "a,b" yields two ids; a missing extra leaves ids empty.
		String idsStr = getIntent().getStringExtra("newids");
		if (idsStr != null) {
			String[] nids = idsStr.split(",");
			for (int i = 0; i < nids.length; i++) {
				ids.add(nids[i]);
			}
		}
		
		requester = new HttpAPIRequester(this);
		// initViews must come before loadFriends, because loadFriends sorts with pinyinComparator
		// and notifies friendsAdapter, both of which initViews creates.
		initViews();
		initRightLetterView();
		loadFriends();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {

		mImg = (ImageView) findViewById(R.id.img_group);
		mGImg = (CircularImageView) findViewById(R.id.img_group_img);
		
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);

		btnSubmit = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText("邀请");
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundResource(R.drawable.top_button_right_selector);

		TextView title = (TextView) findViewById(R.id.TITLE_TEXT);
		title.setText(getString(R.string.create_group));

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new CreateGroupComparator();

		list_friends = (ListView) findViewById(R.id.list_friends);
		friendsAdapter = new CreateGroupAdapter(this, friends, ids);
		list_friends.setAdapter(friendsAdapter);
		list_friends.setOnItemClickListener(this);

		// 被勾中的好友
		lvSelectedFriends = (HorizontalListView) findViewById(R.id.lv_selected_friend);
		selectedFriendsAdapter = new CheckedImgAdapter(this, selectedFriends);
		lvSelectedFriends.setAdapter(selectedFriendsAdapter);
		lvSelectedFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The strip position indexes selectedFriends directly; the entry is unticked in
				// the main list before it is removed so both lists agree.
				if (selectedFriends.get(position).isSelected()) {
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every text change; clearing the box brings back the full list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		findViewById(R.id.tv_chooseagroup).setOnClickListener(this);
		
	}
	
	/**
	 * 初始化右侧字母控件
	 */
	private void initRightLetterView() {
		right_letter = (MyLetterView) this.findViewById(R.id.right_letter);
		dialog = (TextView) this.findViewById(R.id.dialog);
		right_letter.setTextView(dialog);
		right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	/**
	 * 添加好友列表
	 */
	public void loadFriends() {
		friends.clear();
		// Each database friend gets a new wrapper entry, so a reload starts from fresh entries
		// rather than the old ones.
		for (Friend f :  FriendDBManager.getManager().queryFriendList()) {
			CreateGroupFriend friend = new CreateGroupFriend();
			friend.friend = f;
			friends.add(friend);
		}
		
		// 根据a-z进行排序源数据
		Collections.sort(friends, pinyinComparator);
		friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_chooseagroup:
			Intent intent = new Intent(this, ContactGroupActivity.class);
			// This screen is closed before ContactGroupActivity starts, so it is not left on the
			// back stack.
			this.finish();
			startActivity(intent);
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			doSubmit();
			break;
		}
	}

	private void setSelectedListViewShowOrHide() {
		// Visibility is changed only when it differs: the strip hides when nothing is selected and
		// shows once anything is.
		if (selectedFriends.size() <= 0 && lvSelectedFriends.getVisibility() != View.GONE) {
			lvSelectedFriends.setVisibility(View.GONE);
		} else if (selectedFriends.size() > 0 && lvSelectedFriends.getVisibility() != View.VISIBLE) {
			lvSelectedFriends.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list is updated from the flag as it was before setSelected() runs. The row is
		// looked up in the adapter, which holds the filtered list while a search is typed.
		CreateGroupAdapter.CreateGroupFriend friend = friendsAdapter.getItem(position);
		if (friend.isSelected()) {
			selectedFriends.remove(friend);
		} else {
			selectedFriends.add(friend);
		}
		friend.setSelected();
		friendsAdapter.notifyDataSetChanged();
		selectedFriendsAdapter.notifyDataSetChanged();
		// Scrolls the strip to its last item so the newest pick is in view.
		lvSelectedFriends.setSelection(selectedFriendsAdapter.getCount() - 1);
		setSelectedListViewShowOrHide();
	}

	private void doSubmit() {
		params.clear();
		
		// With an existing group the members are added at once; otherwise the group is created
		// here and members are added from onSuccess.
		if(mGroup != null){
			String users = "";
			// Builds ",a,b" from the selected keys and substring(1) drops the leading comma to
			// give "a,b"; with nothing selected userId is an empty string.
			for (int i = 0; i < selectedFriends.size(); i++) {
				CreateGroupFriend friend = selectedFriends.get(i);
				users += "," + ((Friend) friend.friend).keyId;
			}
			String newUsers = "";
			if (users.length() > 0) {
				newUsers = users.substring(1, users.length());
			}
			params.put("groupId", mGroup.getId());
			params.put("userId", newUsers);
			requester.execute(params, URLConstant.GROUPMEMBER_ADD_URL);//获取请求返回结果
		}else{
			// Draws the current user's and members' avatars into mGImg now, because onSuccess
			// later copies that view into the bitmap uploaded as the group icon.
			mGImg.setImageBitmaps(getMemberBitmaps(getIconstrFromMembers(selectedFriends)));
			// The name is the current user's name followed by each selected friend's name,
			// comma-joined, e.g. Ann,Bob,Cy.
			String groupName = UserDBManager.getManager().getCurrentUser().name;
			for(int i = 0; i < selectedFriends.size(); i++){
				groupName += "," + ((Friend) selectedFriends.get(i).friend).name;
			}
			params.put("name", groupName);
			params.put("founderId", UserDBManager.getManager().getCurrentUser().keyId);
			// Passing Group as the result type is what lets onSuccess cast data to Group; name and
			// founderId are already in params.
			requester.execute(new TypeReference<Group>() {
			}.getType(), null, URLConstant.GROUP_CREATE_URL);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// Responses are routed by the URL that was requested, and only code "200" counts as
		// success.
		if (url.equals(URLConstant.GROUPMEMBER_ADD_URL)) {
			if ("200".equals(code)) {
				showToask("添加成功！");
				// Sets both cache flags and sends the change broadcast before this screen closes
				// and GroupChatActivity opens for mGroup.
				GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUP, true);
				GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUPMEMBER, true);
				BroadcastReceiverUtils.sendBroadcastReceiver(this, "com.galdeza.ichat.change");
				
				Intent intent = new Intent(this, GroupChatActivity.class);
				intent.putExtra("group", mGroup);
				intent.putExtra("backStr", getString(R.string.group_chat));
				intent.putExtra("othersId", mGroup.keyId);
				intent.putExtra("othersName", mGroup.getName());
				this.finish();
				startActivity(intent);
			} else {
				showToask("添加失败！ " + code);
			}
		}else if (url.equals(URLConstant.GROUP_CREATE_URL)) {
			if("200".equals(code)){
				params.clear();
				// From here on mGroup is the created group, so the later member-add success opens
				// its chat.
				mGroup = (Group)data;
				
				// Copies mGImg as currently drawn into a bitmap of its current size, then saves it
				// under a random name in the cache dir and uploads it under the group's icon key.
				Bitmap bitmap = Bitmap.createBitmap(mGImg.getWidth(), mGImg.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				mGImg.draw(canvas);
				File file = null;
				if (bitmap!=null) {
					file = FileUtil.saveFile(new File(Constant.CACHE_DIR+"/"+StringUtils.getUUID()), bitmap);
				}
				if (file!= null) {
					FileUploader.asyncUpload(mGroup.icon, file, this);
				}
				
				mImg.setImageBitmap(bitmap);
				// The group is saved locally before the member-add request, which is built the
				// same way as in doSubmit.
				GroupDBManager.getManager().saveGroup(mGroup);
				
				String users = "";
				for (int i = 0; i < selectedFriends.size(); i++) {
					CreateGroupFriend friend = selectedFriends.get(i);
					users += "," + ((Friend) friend.friend).keyId;
				}
				String newUsers = "";
				if (users.length() > 0) {
					newUsers = users.substring(1, users.length());
				}
				params.put("groupId", mGroup.getId());
				params.put("userId", newUsers);
				requester.execute(params, URLConstant.GROUPMEMBER_ADD_URL);//获取请求返回结果
			}
		}
	}
	
	@Override
	public void onFailed(Exception e, String url) {
		// The same failure toast is shown whichever request failed.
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
	
	//过滤出筛选的所有数据的字句
	private void filterData(String filterStr){
		
		// The input is lower-cased; a friend matches if its name contains it or if
		// CharacterParser's spelling of the name starts with it.
		String s = filterStr.toLowerCase(); 
		
		List<CreateGroupAdapter.CreateGroupFriend> filterDateList = new ArrayList<CreateGroupAdapter.CreateGroupFriend>();
		
		if(TextUtils.isEmpty(s)){
			// An empty filter passes the friends list itself, not a copy, so the sort below
			// reorders it in place.
			filterDateList = friends;
		}else{
			filterDateList.clear();
			for(CreateGroupAdapter.CreateGroupFriend sortModel : friends){
				String name = sortModel.friend.getName();
				if(name != null){
					if (name.indexOf(s.toString()) != -1 || characterParser.getSelling(name).startsWith(s.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		friendsAdapter.updateListView(filterDateList);
	}
	
	@Override
	public void complete(String key, File file) {
		try {
			// Once the upload completes, the local file is moved to a cache name made from the MD5
			// of the group icon URL.
			FileUtils.moveFile(file, new File(Constant.CACHE_DIR + "/"  + MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(mGroup.icon))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void failed(Exception e, String key) {
		
	}
	
	/**
     * 获取当前用户及所选成员的头像地址
     * @param members
     * @return
     */
    public ArrayList<String> getIconstrFromMembers(ArrayList<CreateGroupFriend> members){
    	ArrayList<String> icons = new ArrayList<String>();
    	// The current user's icon always comes first, followed by each member's icon in selection
    	// order; a null list yields the user's icon alone.
    	icons.add(UserDBManager.getManager().getCurrentUser().icon);
   	 	if(members!=null){
   	 		for(int i = 0; i < members.size() ; i++){
   	 			icons.add(((Friend) members.get(i).friend).icon);
   	 		}
   	 	}else{
   	 		return icons;
   	 	}
        return icons;
    }
	
	public class CreateGroupComparator implements Comparator<CreateGroupFriend> {
        
		public int compare(CreateGroupFriend o1, CreateGroupFriend o2) {
			
			// A sort letter of "@" is placed before everything and "#" after everything. Equal
			// letters are equal, and all other letters compare as plain strings.
			if (o1.friend.getSortLetters().equals(o2.friend.getSortLetters())) {
				return 0;
			}else if (o1.friend.getSortLetters().equals("@") || o2.friend.getSortLetters().equals("#")) {
				return -1;
			}else if (o1.friend.getSortLetters().equals("#") || o2.friend.getSortLetters().equals("@")) {
				return 1;
			}else {
				return o1.friend.getSortLetters().compareTo(o2.friend.getSortLetters());
			}
		}
	}
	
	 public ArrayList<Bitmap> getMemberBitmaps(ArrayList<String> icons){
		 ArrayList<Bitmap> memberBitmaps = new ArrayList<Bitmap>();
	    	// With no icons the default group head is used; up to 4 icons are all loaded, and 5 or
	    	// more are cut to the first 5, e.g. the user plus 6 friends gives 7 icons and 5
	    	// bitmaps. loadImageSync loads each one on the calling thread.
	    	if(icons==null || icons.isEmpty()){//无圖片显示默认图
	   	 		Bitmap avatar1 = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.grouphead_normal);
	   	 		memberBitmaps.add(avatar1);
	   	 	}else{
	   	 		if(icons.size()<5){//4张以内图片直接用原图
	   	 			for(int i = 0; i < icons.size() ; i++){
	   	 				memberBitmaps.add(ImageLoader.getInstance().loadImageSync(Constant.BuildIconUrl.getIconUrl(icons.get(i))));
		   	 		}
	   	 		}else{//4张以上起用只显示5张图的效果
	   	 			for(int i = 0; i < 5; i++){
	   	 				memberBitmaps.add(ImageLoader.getInstance().loadImageSync(Constant.BuildIconUrl.getIconUrl(icons.get(i))));
		   	 		}
	   	 		}
	   	 	}
	       return memberBitmaps;
	    }
	 
	 /**************************************** 选择字母更新选中联系人Item ****************************************/
		private class LetterListViewListener implements MyLetterView.OnTouchingLetterChangedListener {

			@Override
			public void onTouchingLetterChanged(final String s) {//s表示选中的字母

				// The arrow jumps to the top; any other letter jumps to the first row of its
				// section, and a letter with no rows returns -1 and leaves the list where it is.
				if (s.equals("↑")) {//回到列表顶部
					list_friends.setSelection(0);
				} else {
					int position = friendsAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						list_friends.setSelection(position);
					}
				}
			}
		}
}
