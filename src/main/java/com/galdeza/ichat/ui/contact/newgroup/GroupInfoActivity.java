/*
 * Shows and edits one group's settings: the member grid, name, size, own nickname, mute,
 * save-to-contacts and show-nickname switches, history clearing and exit. onResume loads the
 * group, its members and its leader from local database managers on a background thread, then
 * initData on the UI thread syncs the switches and rebuilds cItems for the grid adapter. Server
 * actions fill the shared apiParams map and call HttpAPIRequester, and onSuccess and onFailed
 * branch on the request URL to update the database, the views and mEvent. mEvent is posted on
 * EventBus from onDestroy only if mIsChange was set.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomEditDialog;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.ChoosedItem;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.SwitchView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群信息
 */
public class GroupInfoActivity extends CommonBaseActivity implements
        View.OnClickListener, HttpAPIResponser, CustomDialog.OnOperationListener {
    /**
     * Assigned the newest instance in onCreate and never cleared in this class.
     */
    public static Activity mActivity;
    /**
     * 我在本群的昵称
     */
    private TextView myNickName;
    /**
     * 群名称编辑
     */
    private CustomEditDialog remarkDialog;
    /**
     * 群名称 布局
     */
    private LinearLayout groupNameLayout;
    /**
     * 群名称
     */
    private TextView groupNameTv;
    /**
     * 群人数
     */
    private TextView groupSizeTv;
    /**
     * 群人数 布局
     */
    private LinearLayout groupSizeLayout;
    /**
     * 清空聊天记录 布局
     */
    private LinearLayout cleanGroupMessages;
    /**
     * 我在本群的昵称 布局
     */
    private LinearLayout myNickNameLayout;
    /**
     * 二维码布局
     */
    private LinearLayout groupCodeLayout;
    /**
     * 退出群聊
     */
    private TextView exitAndDeleteGroupTv;
    /**
     * 群成员
     */
    private List<GroupMember> groupMembers;
    /**
     * 保存当前登陆用户
     */
    private User user = UserDBManager.getManager().getCurrentUser();
    /**
     * Member grid; its cells come from cItems through MemberDetailAdapter.
     */
    private GridView gridView;
    /**
     * 适配器
     */
    private MemberDetailAdapter adapter;
    /**
     * 群成员列表项, 末尾为添加/移除按钮
     */
    private List<ChoosedItem> cItems = new ArrayList<ChoosedItem>();
    /**
     * 是否显示删除成员标记
     */
    boolean isShow = false;
    /**
     * 请求类
     */
    private HttpAPIRequester requester;
    /**
     * Read from the group_id intent extra on each onResume; while it is null the switch handlers
     * skip their requests and no group data is loaded.
     */
    private String groupId;
    /**
     * 要移除的群成员
     */
    private String removeUserId;
    /**
     * 群leaderId
     */
    private String groupLeaderId;
    /**
     * 是否修改群的名称
     */
    private boolean isUpdateGroupName;
    /**
     * 设置聊天背景 布局
     */
    private LinearLayout setGroubgLayout;
    /**
     * 自定义dialog
     */
    private CustomDialog customDialog;
    /**
     * 我在本群的昵称 弹出框
     */
    private CustomEditDialog myNickNameEditDialog;
    /**
     * 是否清空聊天记录(否则退出群)
     */
    private boolean isCleanMessageOrexitGroup;

    /**
     * Mute switch; its handler sends GROUP_ENABLEMUTE and locks the switch with
     * setCanChange(false) until onSuccess or onFailed unlocks it.
     */
    private SwitchView mSDisturb;
    /**
     * Save-to-contacts switch; it is on when the group's issave value is "0", both in initData and
     * after a successful add.
     */
    private SwitchView mSToContact;
    /**
     * Show-nickname switch; it changes only the local Group row and sends no server request.
     */
    private SwitchView mSShowNick;

    /**
     * Change flags collected while the screen is open; recreated for the group on every onResume
     * and posted once from onDestroy.
     */
    private GroupChatEvent mEvent;
    /**
     * Local Group row loaded in onResume; the switch, rename and exit handlers change it and write
     * it back through GroupDBManager.
     */
    private Group mGroup;
    /**
     * Counts successful nickname updates; it starts at 0 and is reset to 0 as soon as it reaches
     * 1, so every success sees 1 and first copies the current alias into the old nickname.
     */
    private int updateCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Starts false so onDestroy posts nothing unless a later action marks a change.
        mIsChange = false;
        setContentView(R.layout.activity_group_info);

        // Only wires views and listeners here; group data is loaded in onResume.
        initView();
    }

    /**
     * init view
     */
    private void initView() {
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText("群信息");
        // Every request below passes this activity, whose getRequestParams returns apiParams, so
        // each sender clears and refills apiParams right before execute.
        requester = HttpAPIRequester.getInstance();
        gridView = (GridView) findViewById(R.id.groupfriend_grid);
        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(0));
        setGroubgLayout = (LinearLayout) findViewById(R.id.lin_setbg);
        setGroubgLayout.setOnClickListener(this);
        adapter = new MemberDetailAdapter();
        gridView.setAdapter(adapter);

        findViewById(R.id.lin_report).setOnClickListener(this);

        mSDisturb = (SwitchView) findViewById(R.id.switch_disturb);
        mSDisturb.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                // The switch is locked before the request and unlocked by the response; mMute
                // records the requested value, 1 for on and 0 for off, so the response can store
                // it or roll back to the stored value.
                if (open) {
                    mSDisturb.setCanChange(false);
                    if (user != null && groupId != null) {
                        apiParams.clear();
                        apiParams.put("userId", user.keyId);
                        apiParams.put("groupId", groupId);
                        apiParams.put("mute", 1);
                        mMute = 1;
                        requester.execute(URLConstant.GROUP_ENABLEMUTE,
                                GroupInfoActivity.this);
                    }
                } else {
                    mSDisturb.setCanChange(false);
                    if (user != null && groupId != null) {
                        apiParams.clear();
                        apiParams.put("userId", user.keyId);
                        apiParams.put("groupId", groupId);
                        apiParams.put("mute", 0);
                        mMute = 0;
                        requester.execute(URLConstant.GROUP_ENABLEMUTE,
                                GroupInfoActivity.this);
                    }
                }
            }
        });

        mSToContact = (SwitchView) findViewById(R.id.switch_tocontact);
        mSToContact.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                // Turning on calls GROUP_ADDTOCONTACTS and turning off calls
                // GROUP_REMOVEFROMCONTACTS; a success stores issave "0" or "1" respectively, a
                // failure flips the switch back.
                if (open) {
                    mSToContact.setCanChange(false);
                    if (user != null && groupId != null) {
                        apiParams.clear();
                        apiParams.put("userId", user.keyId);
                        apiParams.put("groupId", groupId);
                        requester.execute(URLConstant.GROUP_ADDTOCONTACTS,
                                GroupInfoActivity.this);
                    }
                } else {
                    mSToContact.setCanChange(false);
                    if (user != null && groupId != null) {
                        apiParams.clear();
                        apiParams.put("userId", user.keyId);
                        apiParams.put("groupId", groupId);
                        requester.execute(URLConstant.GROUP_REMOVEFROMCONTACTS,
                                GroupInfoActivity.this);
                    }
                }
            }
        });
        mSShowNick = (SwitchView) findViewById(R.id.switch_shownick);
        mSShowNick.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                if (open) {
                    // 1 shows member nicknames and 0 hides them; the row is saved at once, and
                    // other screens learn of it only when onDestroy posts mEvent.
                    mGroup.setIsShowNickName(1);
                } else {
                    mGroup.setIsShowNickName(0);
                }
                GroupDBManager.getManager().updateGroup(mGroup);
                mEvent.setGroupDataChanged(true);
                mIsChange = true;
            }
        });

        // The group-name dialog shares this activity's onLeftClick and onRightClick with
        // customDialog, so the flags set in onClick decide what its confirm button does.
        remarkDialog = new CustomEditDialog(this);
        remarkDialog.setTitle("群聊名称");
        remarkDialog.setEditHint("最多设置20字符以内");
        remarkDialog.setOperationListener(this);
        groupNameLayout = (LinearLayout) findViewById(R.id.lin_groupname);
        groupNameTv = (TextView) findViewById(R.id.tv_groupname);
        groupSizeTv = (TextView) findViewById(R.id.tv_groupsize);
        groupSizeLayout = (LinearLayout) findViewById(R.id.lin_groupsize);
        cleanGroupMessages = (LinearLayout) findViewById(R.id.lin_clearmessage);
        cleanGroupMessages.setOnClickListener(this);
        myNickNameLayout = (LinearLayout) findViewById(R.id.lin_nickname);
        myNickNameLayout.setOnClickListener(this);
        myNickName = (TextView) findViewById(R.id.tv_nickname);
        exitAndDeleteGroupTv = (TextView) findViewById(R.id.tv_exit);
        exitAndDeleteGroupTv.setOnClickListener(this);
        groupCodeLayout = (LinearLayout) findViewById(R.id.lin_groupqrcode);
        groupCodeLayout.setOnClickListener(this);
        // This dialog gets its own listener each time the nickname row is clicked in onClick.
        myNickNameEditDialog = new CustomEditDialog(this);
        myNickNameEditDialog.setTitle("我在本群的昵称");
        customDialog = new CustomDialog(this);
        customDialog.setTitle("提示");
        customDialog.setOperationListener(this);
        findViewById(R.id.lin_groupmessagepic).setOnClickListener(
                GroupInfoActivity.this);
        findViewById(R.id.lin_searchmessage).setOnClickListener(
                GroupInfoActivity.this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * when item is click
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A member cell either removes that member, while its delete badge shows, or opens
                // a profile; the sentinel ids ADD and MINUS mark the two action cells at the end
                // of the list.
                if (!cItems.get(position).getcId().equals("MINUS")
                        && !cItems.get(position).getcId().equals("ADD")) {
                    if (cItems.get(position).isShow()) {
                        // isShow stays true so the grid rebuilt after the removal response keeps
                        // delete mode on.
                        isShow = true;
                        removeUserId = cItems.get(position).getcId();
                        deleteMembers();
                    } else {
                        Intent intent = new Intent();

                        // The current user's own cell opens MyProfileActivity; any other member
                        // opens UserDetailActivity with the member id as friendId.
                        if (cItems.get(position).getcId().equals(user.keyId)) {
                            intent.setClass(GroupInfoActivity.this,
                                    MyProfileActivity.class);
                            intent.putExtra("friendId", user.keyId);
                            startActivity(intent);
                        } else {
                            intent.setClass(GroupInfoActivity.this,
                                    UserDetailActivity.class);
                            intent.putExtra("friendId", cItems.get(position)
                                    .getcId());
                            startActivity(intent);
                        }
                    }
                }
                // MINUS toggles delete mode: every member except the leader takes the new badge
                // state, and the leader never gets one, so tapping the leader still opens a
                // profile.
                if (cItems.get(position).getcId().equals("MINUS")) {
                    if (!cItems.get(position).getcId().equals("ADD")) {
                        isShow = !isShow;
                        for (ChoosedItem c : cItems) {
                            if (!c.getcId().equals(groupLeaderId)) {
                                c.setShow(isShow);
                            } else {
                                c.setShow(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // ADD leaves delete mode and opens CreateGroupActivity in edit mode; the grid
                // shows the new members on return because onResume reloads everything.
                if (cItems.get(position).getcId().equals("ADD")) {
                    if (!cItems.get(position).getcId().equals("MINUS")) {
                        isShow = false;
                        Intent intent = new Intent(GroupInfoActivity.this,
                                CreateGroupActivity.class);
                        intent.putExtra("isFromEdit", true);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("groupLeaderId", user.keyId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initData() {
        // Must run on the UI thread after the onResume loader has set mGroup, groupMembers and
        // groupLeaderId.
        if (mGroup != null) {
            // issave "0" means saved to contacts, and mute "1" means muted.
            if (mGroup.getIssave().equals("0")) {
                mSToContact.setSwitchStatus(true);
            } else {
                mSToContact.setSwitchStatus(false);
            }
            if (mGroup.getMute().equals("1")) {
                mSDisturb.setSwitchStatus(true);
            } else {
                mSDisturb.setSwitchStatus(false);
            }
            if (mGroup.isShowNickName()) {
                mSShowNick.setSwitchStatus(true);
            } else {
                mSShowNick.setSwitchStatus(false);
            }
            if (StringUtils.isNotEmpty(mGroup.getName())) {
                remarkDialog.setEditHint(mGroup.getName());
                groupNameTv.setText(mGroup.getName());
            } else {
                groupNameTv.setText("未命名");
            }
            // The size row shows the group's max value; only the leader gets a click listener on
            // this row, which opens GroupSizeActivity.
            groupSizeTv.setText(mGroup.getMax() + "");
            // Seeds mMute from the stored string so a failed mute request can fall back to it.
            mMute = Integer.parseInt(mGroup.getMute());
        }

        // Rebuilds the cells from scratch: the leader goes to index 0 and other members keep their
        // order, e.g. members [A, L, B] with leader L give [L, A, B], then ADD and, for the leader
        // only, MINUS, so [L, A, B, ADD, MINUS].
        cItems.clear();
        // In delete mode every non-leader member gets the badge; otherwise no member does.
        if (isShow) {
            {
                if (groupMembers.size() > 0) {
                    for (GroupMember g : groupMembers) {
                        ChoosedItem item = new ChoosedItem();
                        item.setcId(g.getUserId());

                        item.setIcon(g.getIcon());
                        item.setName(g.getAlias());
                        item.setAdd(false);
                        item.setMinus(false);
                        if (!g.getUserId().equals(groupLeaderId)) {
                            item.setShow(true);
                            cItems.add(item);
                        } else {
                            item.setShow(false);
                            cItems.add(0, item);
                        }
                    }
                }
            }
        } else {
            if (groupMembers.size() > 0) {
                for (GroupMember g : groupMembers) {
                    ChoosedItem item = new ChoosedItem();
                    item.setcId(g.getUserId());

                    item.setIcon(g.getIcon());
                    item.setName(g.getAlias());
                    item.setAdd(false);
                    item.setMinus(false);

                    item.setShow(false);

                    if (g.getUserId().equals(groupLeaderId)) {
                        cItems.add(0, item);
                    } else {
                        cItems.add(item);
                    }
                }
            }
        }

        // The ADD cell is appended for every user.
        ChoosedItem addItem = new ChoosedItem();
        addItem.setcId("ADD");
        addItem.setIcon("");
        addItem.setName("");
        addItem.setAdd(true);
        addItem.setMinus(false);
        cItems.add(addItem);

        // The MINUS cell is added only when the current user is the leader, so only the leader can
        // enter delete mode.
        if (user.keyId.equals(groupLeaderId)) {
            ChoosedItem minusItem = new ChoosedItem();
            minusItem.setcId("MINUS");
            minusItem.setIcon("");
            addItem.setName("");
            minusItem.setAdd(false);
            minusItem.setMinus(true);
            cItems.add(minusItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 修改我在群里的名字
     */
    private void updateMyNickName() {
        // Sends the dialog's current text as the new alias; the local row is changed only in
        // onSuccess.
        showProgressDialog("修改中...");
        apiParams.clear();
        apiParams.put("userId", user.keyId);
        apiParams.put("groupId", groupId);
        apiParams.put("alias", myNickNameEditDialog.getEditText());
        requester.execute(URLConstant.UPDATEMYNICKNAME, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so coming back from member editing, size or background screens
        // shows fresh data.
        groupId = getIntent().getStringExtra("group_id");
        // Database queries run off the UI thread; views are only touched inside runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                if (groupId != null) {
                    groupMembers = GroupMemberDBManager.getManager()
                            .queryMemberList(groupId);
                    mGroup = GroupDBManager.getManager().queryGroup(groupId);
                    final GroupMember groupMember = GroupMemberDBManager
                            .getManager().queryMember(groupId, user.keyId);
                    final GroupMember groupLeader = GroupMemberDBManager
                            .getManager().getGroupLeader(groupId, user.keyId);
                    if (!(groupMember == null)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myNickName.setText(groupMember.getAlias());
                            }
                        });
                    }
                    // When a leader is found, only the leader gets click handling on the name and
                    // size rows; for everyone else they are made non-clickable. With no leader
                    // found, groupLeaderId is not set here.
                    if (!(groupLeader == null)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                groupLeaderId = groupLeader.getUserId();
                                if (user.keyId.equals(groupLeader.getUserId())) {
                                    groupNameLayout.setOnClickListener(GroupInfoActivity.this);
                                    groupSizeLayout.setOnClickListener(GroupInfoActivity.this);
                                } else {
                                    groupNameLayout.setClickable(false);
                                    groupSizeLayout.setClickable(false);
                                }
                            }
                        });
                    }

                    mEvent = new GroupChatEvent(groupId);
                }
                // Queued after the runnables above, so on the UI thread initData runs after
                // groupLeaderId is set and can put the leader first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.lin_groupname:
                // These flags choose what onRightClick does for the shared confirm: rename here,
                // history clear below, and both false means exit.
                isUpdateGroupName = true;
                isCleanMessageOrexitGroup = false;
                remarkDialog.show();
                break;
            case R.id.lin_groupqrcode:
                Intent intentCode = new Intent(this, GroupCodeActivity.class);
                intentCode.putExtra("groupId", groupId);
                startActivity(intentCode);
                break;
            case R.id.lin_groupsize:
                Intent intent1 = new Intent(this, GroupSizeActivity.class);
                intent1.putExtra("groupId", groupId);
                startActivity(intent1);
                break;
            case R.id.lin_groupmessagepic:
                Intent intentImage = new Intent(this,
                        GroupChatImageActivity.class);
                intentImage.putExtra("groupId", groupId);
                startActivity(intentImage);
                break;
            case R.id.lin_nickname:
                // The dialog is shown before the lookup and closed again if the current user has
                // no member row in this group.
                myNickNameEditDialog.show();
                final GroupMember groupMember = GroupMemberDBManager
                        .getManager().queryMember(groupId, user.keyId);
                if (groupMember == null) {
                    myNickNameEditDialog.dismiss();
                    break;
                }
                myNickNameEditDialog.setEditText(groupMember.getAlias());
                myNickNameEditDialog
                        .setOperationListener(new CustomDialog.OnOperationListener() {

                            @Override
                            public void onRightClick() {
                                // An empty entry sends no request and restores the nickname
                                // locally: the saved old nickname if there is one, otherwise the
                                // current alias, which is then also kept as the old nickname.
                                if (StringUtils.isEmpty(myNickNameEditDialog
                                        .getEditText())) {
                                    myNickNameEditDialog.cancel();
                                    if (StringUtils.isNotEmpty(groupMember
                                            .getOldNickName())) {
                                        myNickName.setText(groupMember
                                                .getOldNickName());
                                        groupMember.setAlias(groupMember
                                                .getOldNickName());
                                    } else {
                                        myNickName.setText(groupMember
                                                .getAlias());
                                        groupMember.setOldNickName(groupMember
                                                .getAlias());
                                    }
                                    GroupMemberDBManager.getManager().update(
                                            groupMember);
                                } else {
                                    // Text equal to the current alias needs no request; any other
                                    // text goes to the server through updateMyNickName.
                                    if (myNickNameEditDialog.getEditText()
                                            .equals(groupMember.getAlias())) {
                                        myNickNameEditDialog.dismiss();
                                        showToask("没做任何修改!");
                                    } else {
                                        myNickNameEditDialog.dismiss();
                                        updateMyNickName();
                                    }
                                }

                            }

                            @Override
                            public void onLeftClick() {
                                myNickNameEditDialog.dismiss();
                            }
                        });
                break;
            case R.id.lin_setbg:
                Intent intent = new Intent(this, GroupSetBgActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            case R.id.lin_searchmessage:
                Intent intentSearch = new Intent(this,
                        GroupMessageSearchActivity.class);
                intentSearch.putExtra("groupId", groupId);
                startActivity(intentSearch);
                break;
            case R.id.lin_clearmessage:
                // Confirming here deletes only the local messages; see onRightClick.
                isUpdateGroupName = false;
                isCleanMessageOrexitGroup = true;
                customDialog.setButtonsText("取消", "确定");
                customDialog.setMessage("你确定清空所有的群聊记录吗?");
                customDialog.show();
                break;
            case R.id.lin_report:
                Intent intent2 = new Intent(this, GroupReportActivity.class);
                intent2.putExtra("groupId", groupId);
                startActivity(intent2);
                break;
            case R.id.tv_exit:
                // Both flags false make the confirm button call exitGroup.
                isCleanMessageOrexitGroup = false;
                isUpdateGroupName = false;
                customDialog.setButtonsText("取消", "确定");
                customDialog.setMessage("你确定删除并退出群组吗?");
                customDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 退出
     */
    private void exitGroup() {
        showProgressDialog("删除中...");
        // Leaving happens on the server; all local cleanup waits for the EXITANDDELETEGROUP
        // response.
        apiParams.clear();
        apiParams.put("userId", user.keyId);
        apiParams.put("groupId", groupId);
        requester.execute(URLConstant.EXITANDDELETEGROUP, this);
    }

    /**
     * 更改群名称
     */
    private void changeGroupName() {
        showProgressDialog("修改群昵称中...");
        // onSuccess reads the new name from remarkDialog again, so the entered text is what gets
        // stored locally.
        apiParams.clear();
        apiParams.put("userId", user.keyId);
        apiParams.put("groupId", groupId);
        apiParams.put("groupName", remarkDialog.getEditText());
        requester.execute(URLConstant.CHANGE_GROUPNAME, this);
    }

    /**
     * 删除群成员
     */
    public void deleteMembers() {
        showProgressDialog("删除中...");

        apiParams.clear();
        // Sent with the leader's id as userId and removeUserId, set by the grid click, as the
        // member to remove.
        apiParams.put("userId", groupLeaderId);
        apiParams.put("groupId", groupId);
        apiParams.put("removeId", removeUserId);
        requester.execute(URLConstant.REMOVE_GROUMEMBERS, this);
    }

    /**
     * 群成员适配器
     *
     */
    private class MemberDetailAdapter extends BaseAdapter {

        /**
         * One cell per cItems entry, including the ADD and MINUS cells.
         */
        @Override
        public int getCount() {
            return cItems.size();
        }

        @Override
        public Object getItem(int position) {
            // The grid's click handler reads cItems by position, so these return fixed
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new cell and ignores convertView; ADD and MINUS cells only
            // show their drawable with an empty URL, while member cells load the built icon URL
            // with the default avatar as fallback.
            if (cItems.get(position).getcId().equals("ADD")
                    || cItems.get(position).getcId().equals("MINUS")) {
                if (cItems.get(position).getcId().equals("ADD")) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.item_group_member, null);
                    WebImageView imageView = (WebImageView) convertView
                            .findViewById(R.id.child_item_head);
                    imageView.load("", R.drawable.add_member);
                } else {
                    if (cItems.get(position).getcId().equals("MINUS")) {
                        convertView = getLayoutInflater().inflate(
                                R.layout.item_group_member, null);
                        WebImageView imageView = (WebImageView) convertView
                                .findViewById(R.id.child_item_head);
                        imageView.load("", R.drawable.min_member);
                    }
                }
            } else {
                ViewHolder viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_group_member, null);
                viewHolder.icon = (WebImageView) convertView
                        .findViewById(R.id.child_item_head);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.username);
                viewHolder.delImage = (ImageView) convertView
                        .findViewById(R.id.del_icon);
                viewHolder.icon.load(Constant.BuildIconUrl.getIconUrl(cItems
                        .get(position).getIcon()), R.drawable.default_avatar);
                viewHolder.name.setText(cItems.get(position).getName());

                // The delete badge follows the item's show flag set by initData or the MINUS
                // toggle.
                if (cItems.get(position).isShow()) {
                    viewHolder.delImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.delImage.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * viewholder
     *
     */
    class ViewHolder {
        /**
         * Holds one member cell's looked-up views during getView; it is not attached to the view
         * with setTag.
         */
        ImageView delImage;
        WebImageView icon;
        TextView name;
    }

    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code,
                          String url) {
        // Dispatches on the request URL; for every request code "200" is taken as success.
        hideProgressDialog();
        // 删除群组成员
        if (url.equals(URLConstant.REMOVE_GROUMEMBERS)) {
            if (code.equals("200")) {
                showToask("移出成功");
                // The removed member stays in the database but is marked out of the group and not
                // leader.
                GroupMember groupMember = GroupMemberDBManager.getManager()
                        .queryMember(groupId, removeUserId);
                groupMember.setIsNotInGroup();
                groupMember.setIsNotGroupLeader();
                GroupMemberDBManager.getManager().update(groupMember);
                // Stops after the first match, because removing from groupMembers and letting the
                // for-each loop go on would throw ConcurrentModificationException.
                for (GroupMember g : groupMembers) {
                    if (g.getUserId().equals(removeUserId)) {
                        groupMembers.remove(g);
                        break;
                    }
                }
                GroupMessage groupMessage = new GroupMessage();
                // The response data supplies the time of the local system notice, message type
                // 300_1.
                groupMessage.setCreateTime(data.toString());
                groupMessage.setGroupId(groupId);
                groupMessage.setMsgType("300_1");
                groupMessage.setContent("你将" + groupMember.getAlias() + "移出了群聊");
                GroupMessageDBManager.getManager().saveMessage(groupMessage);

                // 通知群消息页面
                GroupChatEvent event = new GroupChatEvent(groupId);
                // This event goes out at once for the chat screen; mEvent gets the same flags for
                // the post in onDestroy.
                event.setGroupMemberChanged(true);
                event.setGroupMessageChanged(true);

                EventBus.getDefault().post(event);
                // isShow is still true from the click, so the rebuilt grid stays in delete mode.
                initData();

                mEvent.setGroupMemberChanged(true);
                mEvent.setGroupMessageChanged(true);

                // Called with the group id once the member list has changed.
                GroupHeadUtil.generate(groupId);
                mIsChange = true;
            } else {
                // A failed removal still rebuilds the grid from the unchanged member list.
                initData();
                showToask("移出失败,请重试!");
            }
        } else if(URLConstant.GROUP_ADDTOCONTACTS.equals(url)) {
            // A refusal unlocks the switch, turns it back off and shows a message chosen by
            // ReturnCodeUtil from the code.
            if("200".equals(code)) {
                mSToContact.setCanChange(true);
                mGroup.setIssave("0");
                GroupDBManager.getManager().updateGroup(mGroup);
                mEvent.setGroupDataChanged(true);
                mIsChange = true;
            } else {
                mSToContact.setCanChange(true);
                mSToContact.setSwitchStatus(false);
                ReturnCodeUtil.showToast(code);
            }
        } else if(URLConstant.GROUP_REMOVEFROMCONTACTS.equals(url)) {
            if("200".equals(code)) {
                mSToContact.setCanChange(true);
                mGroup.setIssave("1");
                GroupDBManager.getManager().updateGroup(mGroup);
                mEvent.setGroupDataChanged(true);
                mIsChange = true;
            } else {
                mSToContact.setCanChange(true);
                mSToContact.setSwitchStatus(true);
                ReturnCodeUtil.showToast(code);
            }
        } else if(URLConstant.GROUP_ENABLEMUTE.equals(url)) {
            // Success stores the requested mMute as the mute string; failure reloads mMute and the
            // switch from the stored value, e.g. stored "0" gives mMute 0 and the switch off.
            if("200".equals(code)) {
                mSDisturb.setCanChange(true);
                mGroup.setMute(mMute + "");
                GroupDBManager.getManager().updateGroup(mGroup);
                mEvent.setGroupDataChanged(true);
                mIsChange = true;
            } else {
                ReturnCodeUtil.showToast(code);
                mSDisturb.setCanChange(true);
                mMute = Integer.parseInt(mGroup.getMute());
                if(mGroup.getMute().equals("1")) {
                    mSDisturb.setSwitchStatus(true);
                } else {
                    mSDisturb.setSwitchStatus(false);
                }
            }
        }
        // 修改群名称
        else if (url.equals(URLConstant.CHANGE_GROUPNAME)) {
            if (code.equals("200")) {
                // The new name is written to the group row, mGroup and the name row, and a local
                // 300_1 notice records it.
                if (remarkDialog.isShowing()) {
                    remarkDialog.cancel();
                }
                showToask("修改成功!");
                GroupDBManager.getManager().updateGroupName(groupId,
                        remarkDialog.getEditText());
                mGroup.setName(remarkDialog.getEditText());
                groupNameTv.setText(remarkDialog.getEditText());

                GroupMessage groupMessage = new GroupMessage();
                groupMessage.setCreateTime(data.toString());
                groupMessage.setGroupId(groupId);
                groupMessage.setMsgType("300_1");
                groupMessage.setContent("你已经把群昵称改成" + remarkDialog.getEditText());
                GroupMessageDBManager.getManager().saveMessage(groupMessage);
                mEvent.setGroupMessageChanged(true);
                mEvent.setGroupDataChanged(true);
                mIsChange = true;
            } else {
                if (remarkDialog.isShowing()) {
                    remarkDialog.cancel();
                }
                // Code 1010 is reported as the name matching the current one.
                if (code.equals("1010")) {
                    showToask("修改的群名称与原来的相同");
                } else {
                    showToask("修改失败!");
                }
            }
        }
        // 更改我在群里的名字
        else if (url.equals(URLConstant.UPDATEMYNICKNAME)) {
            if (code.equals("200")) {
                showToask("修改成功!");

                // With updateCount at 0 this makes 1, which resets it and saves the old alias, so
                // every success keeps the alias being replaced.
                updateCount++;
                GroupMember groupMember = GroupMemberDBManager.getManager()
                        .queryMember(groupId, user.keyId);
                if (updateCount == 1) {
                    updateCount = 0;
                    groupMember.setOldNickName(groupMember.getAlias());
                }

                // The old nickname saved above is what the dialog's empty-input path restores
                // later.
                groupMember.setAlias(myNickNameEditDialog.getEditText());
                GroupMemberDBManager.getManager().update(groupMember);
                myNickName.setText(groupMember.getAlias());

                mEvent.setGroupDataChanged(true);
                mIsChange = true;
            } else {
                showToask("修改失败!");
            }
        } else if (url.equals(URLConstant.EXITANDDELETEGROUP)) {
            if (code.equals("200")) {
                showToask("删除退出成功!");
                // Local history is deleted, the user's member row is marked out and not leader,
                // and the group row gets issave "1" and status "1".
                GroupMessageDBManager.getManager().deleteByGroupId(groupId);
                GroupMember groupMember = GroupMemberDBManager.getManager()
                        .queryMember(groupId, user.keyId);
                groupMember.setIsNotInGroup();
                groupMember.setIsNotGroupLeader();
                GroupMemberDBManager.getManager().update(groupMember);
                mGroup.setIssave("1");
                mGroup.setStatus("1");
                GroupDBManager.getManager().updateGroup(mGroup); // 更新本地群状态
                mEvent.setGroupDataChanged(true);
                mIsChange = true;

                // When the leaving user was leader, getNewGroupLeader picks a member, which gets
                // role "0" and becomes the group's leader id locally; a null result leaves the old
                // leader id in the row.
                if (user.keyId.equals(groupLeaderId)) {
                    GroupMember newLeaderMember = GroupMemberDBManager
                            .getManager().getNewGroupLeader(groupId,
                                    groupLeaderId);
                    if (newLeaderMember != null) {
                        mGroup.setGroupleaderId(newLeaderMember.getUserId());
                        newLeaderMember.setRole("0");
                        GroupMemberDBManager.getManager().update(
                                newLeaderMember);
                        GroupDBManager.getManager().updateGroup(mGroup); // 更新本地群状态
                    }
                }
                // The open chat screen is closed and an event flagging the group as removed is
                // posted at once, before this screen finishes.
                if (GroupChatActivity.mActivity != null) {
                    GroupChatActivity.mActivity.finish();
                }
                GroupChatEvent event = new GroupChatEvent(groupId);
                event.setGroupRemoved(true);
                event.setGroupMemberChanged(true);
                event.setGroupMessageChanged(true);
                EventBus.getDefault().post(event);
                mEvent.setGroupDataChanged(true);
                mIsChange = true;
                finish();
            } else if (code.equals("1007")) {
                // Code 1007 is reported as the user not being a member.
                showToask("您不是该成员");
            } else {
                showToask("删除退出失败,请重试!");
            }
        }
    }

    @Override
    public void onFailed(Exception e, String url) {
        // A network failure hides progress, closes the name dialog and, for the switch requests,
        // unlocks the switch and restores the state it had before the tap.
        hideProgressDialog();
        showToask("网络请求失败,请检查网络连接!");
        if (remarkDialog.isShowing()) {
            remarkDialog.cancel();
        }
        if(URLConstant.GROUP_ADDTOCONTACTS.equals(url)) {
            mSToContact.setCanChange(true);
            mSToContact.setSwitchStatus(false);
        } else if(URLConstant.GROUP_REMOVEFROMCONTACTS.equals(url)) {
            mSToContact.setCanChange(true);
            mSToContact.setSwitchStatus(true);
        } else if(URLConstant.GROUP_ENABLEMUTE.equals(url)) {
            mSDisturb.setCanChange(true);
            // Rolls mMute back to the stored value, as in the failed-response branch of onSuccess.
            mMute = Integer.parseInt(mGroup.getMute());
            if(mGroup.getMute().equals("1")) {
                mSDisturb.setSwitchStatus(true);
            } else {
                mSDisturb.setSwitchStatus(false);
            }
        }
    }

    @Override
    public Map<String, Object> getRequestParams() {
        // Returns the shared map that each request method filled just before calling execute.
        return apiParams;
    }

    @Override
    public void onRequest(String url) {

    }

    @Override
    public void onLeftClick() {
        // customDialog and remarkDialog both use this listener, so a cancel on either closes both.
        customDialog.cancel();
        remarkDialog.cancel();
    }

    @Override
    public void onRightClick() {
        customDialog.dismiss();
        // The flags set in onClick pick the action: clear history, rename, or exit when both are
        // false.
        if (isCleanMessageOrexitGroup) {
            GroupMessageDBManager.getManager().deleteByGroupId(groupId);
            // After deleting, the group's messages are queried again; only an empty result shows
            // the cleared toast and closes the open chat screen.
            List<GroupMessage> messagesList = GroupMessageDBManager.getManager().queryMessage(groupId,1);
            if(messagesList.size() == 0) {
                showToask("消息已清空!");
                if (GroupChatActivity.mActivity != null) {
                    GroupChatActivity.mActivity.finish();
                }
            }
        } else if (isUpdateGroupName) {
            changeGroupName();
        } else {
            exitGroup();
        }
    }

    /**
     * Set by any change to the group, its members or its messages; onDestroy posts mEvent only
     * when true.
     */
    private boolean mIsChange;
    /**
     * Requested mute value, 1 or 0, held between the switch tap and the response.
     */
    private int mMute;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single post covers every change made while this screen was open.
        if(mIsChange) {
            EventBus.getDefault().post(mEvent);
        }
    }

}
