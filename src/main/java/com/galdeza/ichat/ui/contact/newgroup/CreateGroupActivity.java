/*
 * Lets the current user pick friends, either to start a new group chat or, when opened with the
 * "isFromEdit" extra, to add members to an existing group. Friends come from the local friend
 * table, sorted by pinyin, and can be narrowed by the search box or jumped to with the letter bar.
 * Picks and removals reach mHandler as messages 0 and 1, with the friend id passed through the
 * static friendIds field, and end up in the static choosedList shown in the horizontal strip. The
 * right button builds a comma-joined id list in apiParams and sends either the create request or
 * the add-members request. onSuccess then saves the group, its members and a system message
 * locally, and opens the chat or group info screen.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.comparator.ContactFriendsComparator;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.horizontalview.AdapterView;
import com.galdeza.ichat.horizontalview.HListView;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleFriendChoosedAdapter;
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 创建群聊
 * 
 */
public class CreateGroupActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
    /**
     * 字符解析类
     */
    private CharacterParser characterParser;
    /**
     * Full list behind the contact ListView. filterData passes a filtered copy to the adapter but
     * never removes entries from this list, so clearing the search restores it.
     */
    private ArrayList<Friend> friends = new ArrayList<Friend>();
    /**
     * In edit mode, holds the existing group members that also have a friend record; each is
     * marked with state 1 before being merged into friends.
     */
    public List<Friend> addMemberList = new ArrayList<Friend>();
    private LinearLayout chooseGroupLayout;
    /** 右侧字母索引控件 */
    private MyLetterView right_letter;
    /** 选取的好友列表 */
    public static List<Friend> choosedList = new ArrayList<Friend>();
    /** 侧边索引的弹出提示View */
    private TextView dialog;
    private CornerImageView groupHeadPic;
    private User user = UserDBManager.getManager().getCurrentUser();
    private Button rightBtn;
    /**
     * Rebuilt on every confirm tap as "id1,id2,"; the trailing comma is cut off before sending.
     */
    private String userIds = "";
    public static Activity mActivity;
    /**群信息 */
    public  static Group mGroup;
    /**
     * Holds the keyId of a single friend; it hands the target of a pick or removal to mHandler,
     * which reads it when the message runs.
     */
    public static String friendIds = "";
    /**群成员数量*/
    public static int mMemberSum=0;
    /**
     * Upper bound used by the create path; it starts at 50 and is replaced by the group's own max
     * whenever a groupId extra is present.
     */
    public static int mGroupSize=50;
    /**
     * 搜索输入框
     */
    private ClearEditText mClearEditText;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private ContactFriendsComparator pinyinComparator;
    private ListView mLvContact;
    private HListView hListView;
    private CircleFriendChoosedAdapter choosedAdapter;
    private GroupContactAdapter friendsAdapter;
    private boolean isFromEdit;
    /**
     * Makes sure the edit-mode lists are built only once, so picks made before leaving the screen
     * survive later resumes.
     */
    private boolean editListBuilt;
    private String groupId;
    private HttpAPIRequester requester;
    /**
     * Comma-joined keyIds of existing members found among friends; the first id is assigned
     * directly and later ones are appended, e.g. "a", then "a,b".
     */
    private String ids;
    private Button btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        initViews();
    }
    
	/**
	 * The adapters are created before loadFriends runs, so its notifyDataSetChanged has a list
	 * view to refresh. mHandler is given to the contact adapter; it is the Handler that processes
	 * messages 0 (add) and 1 (remove).
	 */
	public void initViews() {
		initEditText();
		characterParser = CharacterParser.getInstance();
		// choosedList is static, so it outlives an earlier instance of this screen; clearing it
		// here makes each new screen start with no picks.
		choosedList.clear();
		requester = HttpAPIRequester.getInstance();
		pinyinComparator = new ContactFriendsComparator();
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.create_group));
		
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确定");
		rightBtn.setTextSize(14);
		rightBtn.setPadding(10, 0, 10, 0);
		rightBtn.setBackgroundResource(R.drawable.icon_okright);
		rightBtn.setOnClickListener(this);
		groupHeadPic = (CornerImageView) findViewById(R.id.group_headpic);
		groupHeadPic.load(Constant.BuildIconUrl.getIconUrl(user.icon),R.drawable.default_avatar);
		hListView = (HListView) findViewById(R.id.lv_selected_friend);
		// The strip adapter receives the static list object itself, so calling
		// notifyDataSetChanged after the list changes is enough to refresh the strip.
		choosedAdapter = new CircleFriendChoosedAdapter(this, CreateGroupActivity.choosedList);
		hListView.setAdapter(choosedAdapter);
		chooseGroupLayout = (LinearLayout) findViewById(R.id.lin_chooseGroup);
		chooseGroupLayout.setOnClickListener(this);
		mLvContact = (ListView) findViewById(R.id.list_friends);
		friendsAdapter = new GroupContactAdapter(this, friends, mHandler);
		mLvContact.setAdapter(friendsAdapter);
		// Tapping a chosen friend in the strip removes that friend. The id goes into friendIds,
		// and message 1 is queued; mHandler runs it only after this listener returns, so friendIds
		// must still hold the id at that point. The loop clears the select flag on the matching
		// entry in friends so the contact row shows as unpicked.
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CreateGroupActivity.friendIds = CreateGroupActivity.choosedList.get(position).getKeyId();
				mHandler.sendEmptyMessage(1);
				for (Friend f : friends) {
					if (f.keyId.equals(CreateGroupActivity.friendIds)) {
						f.setSelect(false);
						break;
					}
				}
				friendsAdapter.notifyDataSetChanged();
			}
		});
		initRightLetterView();
		loadFriends();
	}

    
    /**
	 * 添加右侧索引条的滑动监听事件和弹出提示控件：dialog
	 */
	private void initRightLetterView() {
		right_letter = (MyLetterView) findViewById(R.id.right_letter);
		dialog = (TextView) findViewById(R.id.dialog);
		right_letter.setTextView(dialog);
		// 字母索引的触摸监听器
		right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Extras are re-read on every resume; in edit mode the lists below are built only on the
		// first resume, so selections survive returning to the screen.
		isFromEdit = getIntent().getBooleanExtra("isFromEdit", false);
		groupId = getIntent().getStringExtra("groupId");
		// When a groupId is passed, the local group record supplies mGroup and the member limit
		// mGroupSize.
		if(groupId != null){
			mGroup = GroupDBManager.getManager().queryGroup(groupId);
			mGroupSize=mGroup.getMax();
		}
		// Edit mode throws away what loadFriends put in friends and rebuilds it: existing members
		// first, then the remaining friends, and the sort at the end mixes the two.
		if (isFromEdit && !editListBuilt) {
			editListBuilt = true;
			choosedList.clear();
			friends.clear();
			addMemberList.clear();
			List<GroupMember> groupMembersList = GroupMemberDBManager.getManager().queryMemberList(groupId);
			// Counts every stored member of the group, including those skipped below for having no
			// friend record.
			mMemberSum = groupMembersList.size();
			for (int i = 0; i < groupMembersList.size(); i++) {
				Friend f = FriendDBManager.getManager().queryFriendByUserId(groupMembersList.get(i).getUserId());
				if (f != null) {
					addMemberList.add(f);
					if (StringUtils.isEmpty(ids)) {
						ids = f.keyId;
					} else {
						ids = ids + "," + f.keyId;
					}
				}
			}
			for (Friend f : addMemberList) {
				f.setState(1);
				friends.add(f);
			}
			// With no member matched to a friend, ids stays empty and the full friend list is
			// added instead of the "except" query.
			if (StringUtils.isNotEmpty(ids)) {
				friends.addAll(FriendDBManager.getManager().queryFriendExceptIds(ids));
			}else{
				friends.addAll(FriendDBManager.getManager().queryFriendList());
			}
			Collections.sort(friends, pinyinComparator);
			friendsAdapter.notifyDataSetChanged();
			choosedAdapter.notifyDataSetChanged();
		}
	}
    
    /**
     * 初始化搜索相关控件
     */
    private void initEditText() {
        mClearEditText = (ClearEditText) findViewById(R.id.et_groupmembers_search);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                filterData(s.toString().trim());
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


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // A friend matches when their name contains the lowercased query, or the string getSelling
        // returns for the name starts with it. For example, "Amy" matches the query "my" through
        // indexOf. An empty query shows the whole friends list.
        String s = filterStr.toLowerCase();
        List<Friend> filterDateList = new ArrayList<Friend>();

        if (TextUtils.isEmpty(s)) {
            filterDateList = this.friends;

        } else {
            filterDateList.clear();
            for (Friend sortModel : this.friends) {
                String name = sortModel.getName();
                if (name != null) {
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
        // Only the adapter's displayed list is replaced; friends remains the source for the next
        // filter.
        friendsAdapter.updateListView(filterDateList);
    }

    public void loadFriends() {
        friends.clear();
        friends.addAll(FriendDBManager.getManager().queryFriendList());
        Collections.sort(friends, pinyinComparator);
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.TOP_BACK_BUTTON:
            finish();
            break;
        case R.id.lin_chooseGroup:
            // Opens the group-contact list screen; nothing here collects a result from it.
            Intent intent = new Intent(this, GroupContactListActivity.class);
            startActivity(intent);
            break;
        case R.id.TOP_RIGHT_BUTTON:
            userIds = "";
            // Edit path: sends userId, groupId and the chosen ids to the add-members endpoint. If
            // nothing was chosen, the screen simply closes without a request.
            if (isFromEdit) {
				apiParams.clear();
				apiParams.put("userId", user.keyId);
				apiParams.put("groupId", groupId);
                for (int i = 0; i < choosedList.size(); i++) {
                    userIds = userIds + choosedList.get(i).keyId + ",";

                }
                if (userIds.length() > 0) {
					// Drops the trailing comma: "a,b," becomes "a,b". apiParams is filled before
					// execute because getRequestParams returns this same map.
					apiParams.put("userIds", userIds.substring(0, userIds.length() - 1));
                    requester.execute(URLConstant.ADD_GROUPMEMBERS, this);
                } else {
                    finish();
                }
            } else {
                showToask("创建中...");
                apiParams.clear();
				apiParams.put("userId", user.keyId);
                // With mGroupSize or more chosen, no request is sent and the limit is reported.
                if(choosedList.size()<mGroupSize){
                    for (int i = 0; i < choosedList.size(); i++) {
                        userIds = userIds + choosedList.get(i).keyId + ",";
                    }
                    if (userIds.length() > 0) {
                        showToask("添加中...");
                        apiParams.put("userIds", userIds.substring(0, userIds.length() - 1));
                        requester.execute(URLConstant.ADD_GROUPCONVERSATION, this);
                    }else{
                        showToask("至少邀请一位好友!");
                    }
                } else {
                    showToask("群成员数量超过上限!");
                }
            }
            break;
        default:
            break;
        }
    }

    /********* http请求回调函数 **********/
    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
    	hideProgressDialog();
        // Create result. On code 200, data holds the new group's keyId, createTime, max and a
        // dataList of members.
        if(url.equals(URLConstant.ADD_GROUPCONVERSATION)){
            if (code.equals("200")) {
                Group group = new Group();
                JSONObject obj = JSONObject.parseObject(data.toString());
            	String createTime = obj.getString("createTime");
                String keyId = obj.getString("keyId");
                String max = obj.getString("max");
                // A new group starts with "0" for both the save flag and the status; its update
                // time is the server's createTime.
                group.setIssave("0");
                group.setKeyId(keyId);
                group.setMax(Integer.parseInt(max));
				group.setGroupleaderId(user.keyId);
            	group.setStatus("0");
                group.setUpdateTime(Long.parseLong(createTime));
                // Each chosen friend's remark is preferred over their name, joined with "、". For
                // example, remark "A" plus name "B" gives "A、B、", the group default name "Me、A、B",
                // and the invite text "你邀请了A、B加入了群聊". The create request goes out only when
                // choosedList is non-empty, so names always has a trailing "、" to cut off.
                String names = "";
                for (int i = 0; i < choosedList.size(); i++) {
                    if (StringUtils.isNotEmpty(choosedList.get(i).remark)) {
                        names = names + choosedList.get(i).remark + "、";
                    } else {
                        names = names + choosedList.get(i).name + "、";
                    }
                }
				group.setDefaultName(GaldezaApplication.getInstance().getCurrentUser().getName() + "、" + names.substring(0, names.length() - 1));
                List<GroupMember> groupMembers = new ArrayList<GroupMember>();
                JSONArray array = obj.getJSONArray("dataList");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj2 = JSONObject.parseObject(array.get(i).toString());
                    String joinTime = obj2.getString("joinTime");
                    String userId = obj2.getString("userId");
                    // Other members take alias and old nickname from their friend record, remark
                    // first, and are marked as non-leaders. The current user's entry uses their
                    // own name and icon and is marked as group leader.
                    if(!userId.equals(user.keyId)){
                    Friend f = FriendDBManager.getManager().queryFriendByUserId(userId);
                    GroupMember groupMember = new GroupMember();
                    groupMember.setUpdateTime(Long.parseLong(joinTime));
                    groupMember.setGroupId(keyId);
                    groupMember.setUserId(userId);
                    if (StringUtils.isNotEmpty(f.remark)) {
                        groupMember.setAlias(f.remark);
                        groupMember.setOldNickName(f.remark);
                    } else {
                        groupMember.setAlias(f.name);
                        groupMember.setOldNickName(f.name);
                    }
                    groupMember.setIcon(f.icon);
					groupMember.setIsInGroup();
					groupMember.setIsNotGroupLeader();
                    groupMembers.add(groupMember);
                    }else{
                        GroupMember groupMember = new GroupMember();
                        groupMember.setUpdateTime(Long.parseLong(joinTime));
                        groupMember.setGroupId(keyId);
                        groupMember.setUserId(user.keyId);
                        groupMember.setAlias(user.name);
                        groupMember.setIcon(user.icon);
						groupMember.setIsInGroup();
						groupMember.setIsGroupLeader();
                        groupMembers.add(groupMember);
                    }
                }
                group.setMembers(groupMembers);
                // The members are attached to the group before saving, so one saveGroup call
                // stores both.
                GroupDBManager.getManager().saveGroup(group);
                GroupMessage groupMessage = new GroupMessage();
                groupMessage.setCreateTime(createTime);
                groupMessage.setGroupId(keyId);
                // Message type "300_1" carries plain invite text; the add-members branch uses the
                // same type for its failure notice.
                groupMessage.setMsgType("300_1");
                groupMessage.setContent("你邀请了" + names.substring(0, names.length() - 1) + "加入了群聊");
                GroupMessageDBManager.getManager().saveMessage(groupMessage);
                GroupHeadUtil.generate(keyId);
                // The new group is opened in the chat screen by its keyId, and this picker is
                // closed.
                Intent intent = new Intent(this, GroupChatActivity.class);
                intent.putExtra("group_id", keyId);
                startActivity(intent);
                finish();

            } else if (code.equals("1003")) {
                showToask("您已经是50个群的群主，不能再创建群聊!");
            } else if (code.equals("1004")) {
                showToask("群成员数量超过上限!");
            } else {
                showToask("创建失败,请重试!");
            }
        }
        // Add-members result. existList lists the ids that could not be added, and memberList
        // lists the members actually added.
        if(url.equals(URLConstant.ADD_GROUPMEMBERS)){
            if (code.equals("200")) {
                JSONObject obj = JSONObject.parseObject(data.toString());
                String existList = obj.getString("existList");
                JSONArray array2 = obj.getJSONArray("memberList");
                // existList arrives as a bracketed string. Anything longer than 2 characters, such
                // as "[a,b]", holds ids, which are stripped to "a,b" for the friend query; "[]" is
                // skipped.
                if(existList.length()>2){
                    String failNames = "";
                    existList = existList.substring(1, existList.length() - 1);
                    // This local list shadows the friends field; only failed invitees who are
                    // friends get named in the notice.
                    List<Friend> friends = FriendDBManager.getManager().queryFriendListByFriendIds(existList);
                    if (friends.size() > 0) {
                        for (Friend friend : friends) {
                            if (StringUtils.isNotEmpty(friend.getRemark())) {
                                failNames = failNames + friend.getRemark() + "、";
                            } else {
                                failNames = failNames + friend.getName() + "、";
                            }
                        }
                        GroupMessage groupMessage = new GroupMessage();
                        // The server's "date" is used as the message time when present; otherwise
                        // the local time in milliseconds is used, as a string.
                        if(obj.containsKey("date") && obj.getString("date") != null){
                            groupMessage.setCreateTime(obj.getString("date"));
                        }else{
                            groupMessage.setCreateTime(System.currentTimeMillis() + "");
                        }
                        groupMessage.setGroupId(groupId);
                        groupMessage.setMsgType("300_1");
                        groupMessage.setContent("邀请" + failNames.substring(0, failNames.length() - 1) + "失败");
                        GroupMessageDBManager.getManager().saveMessage(groupMessage);
                    }
                }
                // Added members are stored with their alias taken from the friend remark or name.
                // A "300_2" message then records them, with the members list serialized as JSON as
                // its content.
                if (array2.size() > 0) {
                    List<GroupMember> groupMembers = new ArrayList<GroupMember>();
                    for (int i = 0; i < array2.size(); i++) {
                        JSONObject obj2 = JSONObject.parseObject(array2.get(i).toString());
                        String joinTime = obj2.getString("joinTime");
                        String userId = obj2.getString("userId");
                        Friend f = FriendDBManager.getManager().queryFriendByUserId(userId);
                        GroupMember groupMember = new GroupMember();
                        groupMember.setUpdateTime(Long.parseLong(joinTime));
                        groupMember.setGroupId(groupId);
                        groupMember.setUserId(userId);
                        if (StringUtils.isNotEmpty(f.remark)) {
                            groupMember.setAlias(f.remark);
                        } else {
                            groupMember.setAlias(f.name);
                        }
						groupMember.setIsInGroup();
						groupMember.setIsNotGroupLeader();
                        groupMember.setIcon(f.icon);
                        groupMembers.add(groupMember);
                    }

                    GroupMemberDBManager.getManager().saveNewMembers(groupMembers);
                    GroupMessage groupMessage = new GroupMessage();
                    if (obj.containsKey("date") && obj.getString("date") != null) {
                        groupMessage.setCreateTime(obj.getString("date"));
                    } else {
                        groupMessage.setCreateTime(System.currentTimeMillis() + "");
                    }
                    groupMessage.setGroupId(groupId);
                    groupMessage.setMsgType("300_2");
                    groupMessage.setContent(JSONObject.toJSONString(groupMembers));
                    GroupMessageDBManager.getManager().saveMessage(groupMessage);
                    GroupHeadUtil.generate(groupId);
                }
                    // Opens the group info screen and closes this one on any 200 response, even
                    // when both lists came back empty.
                    Intent intent = new Intent(this, GroupInfoActivity.class);
                    intent.putExtra("group_id",groupId);
                    startActivity(intent);
                    finish();
                // The event tells EventBus subscribers that both the messages and the members of
                // groupId have changed.
                GroupChatEvent event = new GroupChatEvent(groupId);
                event.setGroupMessageChanged(true);
                event.setGroupMemberChanged(true);
                EventBus.getDefault().post(event);
            } else {
                showToask("添加成员失败,请重试!");
            }
        }
    }

    @Override
	public void onFailed(Exception e, String url) {
		// Any failed request, create or add, gets the same network toast after the progress dialog
		// is hidden.
		hideProgressDialog();
		showToask("网络请求失败,请检查网络连接哦!");
	}

    @Override
    public void onRequest(String url) {
    }

    @Override
    public Map<String, Object> getRequestParams() {
		return apiParams;
	}

    /**
     * 字母搜索监听器
     */
    private class LetterListViewListener implements MyLetterView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            // "↑" jumps to the top. Any other letter jumps to the first friend under that letter;
            // a position of -1 means no friend is filed there, and the list stays where it is.
            if (s.equals("↑")) {
                mLvContact.setSelection(0);
            } else {
                int position = friendsAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLvContact.setSelection(position);
                }
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            // Looks up the friend whose id is in friendIds and appends them to choosedList.
	            // The button label becomes "确定(n)" and the strip scrolls to its end. If a
	            // GroupMember row exists for this group and friend, it is flagged as in the group.
	            // A non-empty search is cleared so the full list comes back.
	            case 0:// 添加选中好友
	            	Friend f1 = FriendDBManager.getManager().queryFriendByUserId(friendIds);
					CreateGroupActivity.choosedList.add(f1);
					rightBtn.setText("确定(" + choosedList.size() + ")");
					choosedAdapter.notifyDataSetChanged();
					hListView.setSelection(choosedList.size());
					GroupMember groupMember1 = GroupMemberDBManager.getManager().queryMember(groupId, f1.keyId);
					if (groupMember1 != null) {
						groupMember1.setIsInGroup();
						GroupMemberDBManager.getManager().update(groupMember1);
					}
	            	if (StringUtils.isNotEmpty(mClearEditText.getText().toString())) {
	            		mClearEditText.setText("");
	            		mClearEditText.clearFocus();
	            		filterData("");
					}
	                break;
	            case 1:// 移除选中好友
	            	// The loop breaks right after remove, because advancing a for-each iterator
	            	// after changing the list throws ConcurrentModificationException. Any stored
	            	// GroupMember row for the friend is flagged as not in the group.
	            	for(Friend f:choosedList){
	            		if(f.keyId.equals(CreateGroupActivity.friendIds)){
	            			choosedList.remove(f);
	            			GroupMember groupMember2 = GroupMemberDBManager.getManager().queryMember(groupId, f.keyId);
	            			if (groupMember2 != null) {
								groupMember2.setIsNotInGroup();
	            				GroupMemberDBManager.getManager().update(groupMember2);
	            			}
	            			break;
	            		}
	            	}
	            	rightBtn.setText("确定(" + choosedList.size() + ")");
	            	choosedAdapter.notifyDataSetChanged();
	                break;
	            default:
	                break;
            }
        }
    };    
}
