/*
 * Confirms joining a group from a scanned invitation. The JSON string in the "groupInfo" extra
 * fills the group's name and member count. A background thread builds the group head from up to
 * nine member icons. The join button sends a request whose parameters are read back through
 * getRequestParams. On success the group, its members, its default name, its leader and a system
 * message are stored locally, a GroupChatEvent is posted and the group chat opens; known error
 * codes each show a toast instead.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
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
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;
import com.galdeza.ichat.wiget.PuzzleBitmaps;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户扫描加入群聊 confirm 成为新成员
 */
public class ConfirmAddToGroupActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {

	private GroupHead groupHead;
	private TextView membersNumTv;
	private TextView groupNameTv;
	private Button joinGroupBtn;
	private String groupInfo;
	/**
	 * Shared request helper; joinGroup hands this activity to it as the responder, so results come
	 * back through onSuccess or onFailed.
	 */
	private HttpAPIRequester requester;
	/**
	 * Taken from the scanned info in initView and used both in the join request and as the extra
	 * for the chat screen opened on success.
	 */
	private String groupId;
	private User user = UserDBManager.getManager().getCurrentUser();
	private int inviterId;
	private String[] icons;
	/**
	 * Side length in pixels of the composed group head, 50dp converted for the screen; each member
	 * icon is loaded at half this size.
	 */
	private int imageSize = PixelUtil.dp2px(GaldezaApplication.getInstance(), 50.0F);
	/**
	 * Holds the icons being composed in getGroupIcon and is emptied again before that method
	 * returns.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_add_to_group);

		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON2);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		groupHead=(GroupHead) findViewById(R.id.iv_groupcode_head);
		membersNumTv= (TextView) findViewById(R.id.tv_groupMembersNum);
		groupNameTv= (TextView) findViewById(R.id.tv_groupName);
		joinGroupBtn=(Button) findViewById(R.id.btn_joinGroup);
		joinGroupBtn.setOnClickListener(this);
		
		groupInfo=getIntent().getStringExtra("groupInfo");
		requester=HttpAPIRequester.getInstance();
		

		// The invitation must be valid JSON holding "iconList", or the substring below fails on a
		// null string.
		JSONObject obj = JSONObject.parseObject(groupInfo);
		groupId = obj.getString("groupId");
		String groupName = obj.getString("groupName");
		int count = obj.getIntValue("count");
		inviterId = obj.getIntValue("inviterId");
		String iconList = obj.getString("iconList");
		membersNumTv.setText("(共"+count+"人)");
		groupNameTv.setText(groupName);
		// Strips the surrounding brackets and splits on commas, so "[\"a.png\",\"b.png\"]" gives
		// "\"a.png\"" and "\"b.png\"", which getGroupIcon then unquotes.
		icons = iconList.substring(1, iconList.length()-1).split(",");
		
		// The icons are fetched off the UI thread, and the head is set back on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getGroupIcon();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							groupHead.setImageBitmap(bitmap);
						} else {
							groupHead.setBackgroundResource(R.drawable.grouphead_normal);
						}
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * 加入群聊
	 */
	private void joinGroup(){
		showProgressDialog("申请加群中...");
		// apiParams is shared with getRequestParams, so it is cleared first to drop values from
		// any earlier request.
		apiParams.clear();
		apiParams.put("inviterId", inviterId+"");
		apiParams.put("groupId", groupId);
		apiParams.put("userId", user.keyId);
		// Fixed value sent with every scan join request.
		apiParams.put("signQR", "wbjsignqr");
		requester.execute(URLConstant.ADDMEMBERQR, this);

	}
	
	/**
	 * 生成群头像
	 * @return
	 */
	private Bitmap getGroupIcon(){
		ArrayList<String> iconList = new ArrayList<String>();
		Bitmap bitmap = null;
		if (StringUtils.isNotEmpty(icons)) {
			for (String icon : icons) {
				// An empty list "[]" splits into one empty string, which has no quotes to strip.
				if (icon.length() > 1)
					iconList.add(icon.substring(1, icon.length()-1));
			}
				
				// Each icon is loaded at half the head size.
				ImageSize iconSize = new ImageSize(imageSize / 2, imageSize / 2);
				for (String icon : iconList) {
					// loadImageSync blocks, which is why this method runs on the background thread
					// started in initView.
					Bitmap bitmap2 = ImageLoader
							.getInstance()
							.loadImageSync(
									Constant.BuildIconUrl.getIconUrl(icon), iconSize);
					// Icons that fail to load are skipped and do not count toward the limit of
					// nine.
					if (bitmap2 == null) {
						continue;
					}
					bitmaps.add(bitmap2);
					if (bitmaps.size() >= 9) {
						break;
					}
				}
	
				// The composite is built before the source bitmaps are recycled below; recycling
				// first would hand unusable bitmaps to the puzzle.
				bitmap = PuzzleBitmaps.createBitmap(imageSize, imageSize, bitmaps);
				
				try {
					for (Bitmap bmp : bitmaps) {
						bmp.recycle();
					}
					bitmaps.clear();
				} catch (Exception e) {
				}
				bitmaps.clear();
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_joinGroup :
			joinGroup();
			break;

		case R.id.TOP_BACK_BUTTON2:
			finish();
			break;
		}
	}

	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Only the join request is handled here; a code not listed below just closes the progress
		// dialog.
		if (url.equals(URLConstant.ADDMEMBERQR)) {
			if (code.equals("200")) {
				//加载好群 跳转到群聊页面
				//获取groupId，建群，存储群
				Group g = new Group();
				JSONObject obj = JSONObject.parseObject(data.toString());
				String group = obj.getString("group");
				JSONObject obj2 = JSONObject.parseObject(group);
				g.setName(obj2.getString("name"));
				g.setUpdateTime(obj2.getLongValue("updateTime"));
				g.setMax(obj2.getIntValue("max"));
				g.setKeyId(obj2.getIntValue("keyId")+"");
				g.setMute(obj2.getIntValue("mute")+"");
				g.setIssave(obj2.getIntValue("issave")+"");
				
				// If no local row exists for this group, the server copy is saved and read back,
				// so savedGroup always refers to the stored record.
				Group savedGroup  = GroupDBManager.getManager().queryGroup(g.getKeyId());
				if (GroupDBManager.getManager().queryGroup(g.getKeyId()) == null) {
					// 保存群到数据库
					GroupDBManager.getManager().updateGroup(g);
					savedGroup = GroupDBManager.getManager().queryGroup(g.getKeyId());
				}
				
				//保存新群成员到数据库
				List<GroupMember> newsGroups = null;

				String members = obj2.getJSONArray("memberList").toString();
				// A list that serializes to "[]" (length 2) skips member saving, naming, the
				// system message and the event, but the chat screen still opens.
				if (members.length()>2) {
					newsGroups = new ArrayList<GroupMember>();
					JSONArray array2 = obj2.getJSONArray("memberList");
					
					for(int k=0;k<array2.size();k++){
						GroupMember groupMember = new GroupMember();
						JSONObject object = JSONObject.parseObject(array2.get(k).toString());
						groupMember.setAlias(object.getString("alias"));
						groupMember.setIcon(object.getString("icon"));
						int status = object.getIntValue("status");
						// Status 0 marks the member as in the group; any other value marks them as
						// not in it.
						if (status == 0) {
							groupMember.setIsInGroup();
						}else{
							groupMember.setIsNotInGroup();
						}
					
						groupMember.setUpdateTime(object.getLongValue("joinTime"));
						groupMember.setUserId(object.getIntValue("userId")+"");
						groupMember.setRole(object.getIntValue("role")+"");
						groupMember.setGroupId(g.getKeyId());
						newsGroups.add(groupMember);
					}

					//批量保存到本地
					GroupMemberDBManager.getManager().saveNewMembers(newsGroups);
					
					//查询用于群头像的成员
					List<GroupMember> gss=GroupMemberDBManager.getManager().queryMemberForHead(g.getKeyId());
					
					String defaultname="";
					String leaderid=null;
					// The leader is the last member with role "0"; if none is found by the final
					// index, the first member is used.
					for(int j=0;j<gss.size();j++){
						if (gss.get(j).getRole().equals("0")) {
							leaderid=gss.get(j).getId();
						}
						if (j==gss.size()-1 && leaderid==null) {
							leaderid=gss.get(0).getId();
						}
						// A default name is built only when the stored group has none yet.
						if(StringUtils.isEmpty(savedGroup.getDefaultName())){
							// The limit is checked before appending, so the name can exceed 30
							// characters: at 28 characters a 6-character name still joins, making
							// 35 with the separator, and every later name is skipped.
							if(defaultname.length()<=30){
								String sName;
								// A friend's remark is preferred over the member's own name when
								// one is set.
								Friend friend = FriendDBManager.getManager().queryFriendByUserId(gss.get(j).getUserId());
								if (friend == null) {
									sName = gss.get(j).getName();
								} else {
									if (StringUtils.isEmpty(friend.getRemark())){
										sName = gss.get(j).getName();
									} else{
										sName = friend.getRemark();
									}
								}
								if ("".equals(defaultname)) {
									defaultname = sName;
								} else {
									defaultname = defaultname +  "、"+ sName;
								}
							}
						}
					}
					savedGroup.setGroupleaderId(leaderid);
					if (StringUtils.isNotEmpty(defaultname)) {
						savedGroup.setDefaultName(defaultname);
					}
					GroupDBManager.getManager().updateGroup(savedGroup);
					
					GroupMessage groupMessage = new GroupMessage();
					// The join message is stamped with the group's update time, not the current
					// time.
					groupMessage.setCreateTime(savedGroup.getUpdateTime()+"");
					groupMessage.setGroupId(savedGroup.getKeyId());
					groupMessage.setMsgType("300_1");
					groupMessage.setContent("你通过二维码扫描加入群聊，群聊参与人有" + defaultname);
					GroupMessageDBManager.getManager().saveMessage(groupMessage);
					GroupHeadUtil.generate(savedGroup.getKeyId());
					
					// 发送消息通知有新群成员
					GroupChatEvent event = new GroupChatEvent(savedGroup.getKeyId());
					event.setGroupMessageChanged(true);
					event.setGroupMemberChanged(true);
					event.setGroupDataChanged(true);
					// All three flags are set, since messages, members and group data each changed
					// in this join.
					EventBus.getDefault().post(event);
					
				}
				
				Intent intent = new Intent(this , GroupChatActivity.class);
				// The chat is opened with the groupId from the scanned info, not the keyId
				// returned by the server.
				intent.putExtra("group_id", groupId);
				startActivity(intent);
				
				// Finishing here removes the confirmation screen, so going back from the chat does
				// not return to it.
				finish();

			} else if (code.equals("1015")) {
				showToask("微佰聚扫描标示错误");
			} else if (code.equals("1006")) {
				showToask("该群不存在");
			} else if (code.equals("1004")) {
				// 群成员数量超过上限
				showToask("群成员数量超过上限");
			} else if (code.equals("1016")) {
				// 邀请人非微佰聚用户
				showToask("邀请人非微佰聚用户");
			} else if (code.equals("1017")) {
				// 邀请人不在该群中
				showToask("邀请人不在该群中");
			}else if (code.equals("45")) {
				showToask("该用户不存在");

			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		// The dialog is hidden on failure as well as on success, so it never stays open after a
		// request ends.
		hideProgressDialog();
		showToask("请求失败,请检查网络连接哦!");

	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the map filled in joinGroup as the parameters for the join request.
		return apiParams;
	}

}
