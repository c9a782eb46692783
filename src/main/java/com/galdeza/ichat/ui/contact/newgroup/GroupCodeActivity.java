/*
 * Shows a group's invitation QR card. initView reads the group id from the launching intent and
 * encodes a URL carrying the current user as inviter and that group id into a square QR bitmap. It
 * then fills in the group's head and name from the local database. The user is read once when the
 * activity is constructed, so it must already be available then. When the group has neither a name
 * nor a cached default name, one is built from its members and saved back to the group row.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;

import java.util.List;

public class GroupCodeActivity extends CommonBaseActivity implements View.OnClickListener {
	private User user;
	private GroupHead groupHead;
	private TextView groupNameTv;
	private ImageView groupCodeImg;
	/**
	 * Width reported by PixelUtil, set in onCreate before initView uses it to size the QR code.
	 */
	private int Width;
	public GroupCodeActivity() {
		user = UserDBManager.getManager().getCurrentUser();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_code);
		Width = PixelUtil.getWidth(this);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("群二维码名片");
		groupHead = (GroupHead) findViewById(R.id.iv_groupcontact_head);
		groupNameTv = (TextView) findViewById(R.id.tv_groupCode_Name);
		groupCodeImg = (ImageView) findViewById(R.id.iv_group_qrcode);
		String groupId = getIntent().getStringExtra("groupId");
		Group group = GroupDBManager.getManager().queryGroup(groupId);
		// For example GROUP_QR + "?inviterId=7&groupId=42". The QR is drawn even when the group
		// row is missing, since only the id is needed.
		String keyId = URLConstant.GROUP_QR + "?inviterId=" + user.getKeyId() + "&groupId=" + groupId;
		// Two thirds of the width on each side, so a width of 1080 gives a 720 by 720 bitmap.
		Bitmap codeBitmap = BitmapUtil.createQrCode(keyId,Width*2/3,Width*2/3);
		groupCodeImg.setImageBitmap(codeBitmap);
		if(group != null){
			groupHead.load(group.getKeyId(), group.getIcon());
			if(StringUtils.isNotEmpty(group.getName())){
				groupNameTv.setText(group.getName());
			}else {
				String s = "";
				if(StringUtils.isEmpty(group.getDefaultName())){
					List<GroupMember> gms = GroupMemberDBManager.getManager().queryMemberForHead(group.getId());
					String defaultName = "";
					// Each member label prefers the friend remark stored for that member, so Ann
					// and Bob, with Bob remarked as B, give "Ann、B". The loop stops once the
					// joined text reaches 30 characters, so the last name may run past that.
					for(int i=0;i < gms.size();i++){
						GroupMember g = gms.get(i);
						Friend f = FriendDBManager.getManager().queryFriendByUserId(g.getUserId());
						String n = g.getName();
						if(f != null){
							if(StringUtils.isNotEmpty(f.getRemark())){
								n = f.getRemark();
							}else {
								n = g.getName();
							}
						}else {
							n = g.getName();
						}
						if("".equals(defaultName)){
							defaultName = n;
						}else {
							defaultName = defaultName + "、" + n;
						}
						if(defaultName.length()>=30){
							break;
						}
					}
					// Cached on the group row so later visits take the else branch without
					// querying members.
					group.setDefaultName(defaultName);
					GroupDBManager.getManager().updateGroup(group);
					s = defaultName;
				}else {
					s = group.getDefaultName();
				}
				
				groupNameTv.setText(s);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}
}
