/*
 * Turns incoming group-chat push bodies into local database changes and posts one GroupChatEvent
 * whose flags tell listeners what changed. handler() is the only entry point: it caches the
 * current user, creates a fresh event and sets the offline flag before choosing a private handler
 * by content-type code, and every handler reads those fields. Membership handlers save the new or
 * changed members and store a readable notice as a GroupMessage, using a friend's remark in place
 * of the server-sent name where the handler looks one up. Most of them also rebuild the group
 * avatar. When a group row is missing locally, requestGroupInfo records the id and broadcasts an
 * update request; ordinary chat messages may also play a sound, vibrate or show a system
 * notification.
 */
package com.galdeza.ichat.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVibratePlayer;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.JcoinPackageInfo;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.JcoinPackageInfoDBManager;
import com.galdeza.ichat.db.NeedUpdateGroupDBManager;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupHeadUtil;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-message state in instance fields that handler() resets at the start of each call and
 * the private handlers read during that call, so one instance processes one body at a time.
 */
public class GroupMessageHandler {

    /**
     * Context used to build notifications, send the group-update broadcast and start the OSS file
     * loader.
     */
    private Context context;

    /**
     * Snapshot of the current user taken in handler(); handlers compare payload ids with its key
     * id to tell when a change concerns the local user.
     */
    private User user;

    /**
     * Collects the change flags set by whichever handler runs; it is posted once at the end of
     * handler() unless the message is offline.
     */
    private GroupChatEvent event;

    /**
     * True when the body's key is "16"; it suppresses the final event post.
     */
    private boolean isOfflineMessage = false;

    /**
     * Only stores the context; user, event and the offline flag stay unset until handler() runs.
     */
    public GroupMessageHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * Entry point for one body: it reads the content type and the "gId" group id, prepares
     * per-call state, dispatches to one handler, then posts the event. Because the event is
     * created before the empty check, an early return leaves a fresh but unposted event.
     */
    public void handler(MsgBody body) {
        user = GaldezaApplication.getInstance().getCurrentUser();
        String type = body.getConTy();
        String groupId = (String) body.get("gId");

        // The key is compared with the literal "16"; the normal-message handler repeats this check
        // on the body itself to skip sounds and notifications.
        isOfflineMessage = body.getKey().equals("16");

        // A new event for every body, so flags set while handling an earlier message never leak
        // into this one.
        event = new GroupChatEvent(groupId);

        // A missing type or group id ends processing with no database change and no event. Codes
        // 303 and 304 share the removal handler. Any code not listed falls through to the
        // normal-message path, and that is where the GROUP_GPAGE red-packet type is detected.
        if (StringUtils.isEmpty(type)
                || StringUtils.isEmpty(groupId))
            return;
        else if (type.equals("301")) {
            // 成员邀请建群
            handleCreateGroup(groupId, body);
        }
        else if (type.equals("302")) {
            // 添加群成员
            handleAddGroupMember(groupId, body);
        }
        else if (type.equals("303") || type.equals("304")) {
            // 删除群成员 or 房主删除群聊
            handleRemoveGroupMember(groupId, body);
        }
        else if (type.equals("305")) {
            // 修改群名称
            handleModifyGroupName(groupId, body);
        }
        else if (type.equals("306")) {
            // 成员退出，群聊退出
            handleGroupMemberQuit(groupId, body);
        }
        else if (type.equals("307")) {
            // 群的规模发生更改，调整状态
            handleGroupSizeChange(groupId, body);
        }
        else if (type.equals("309")) {
            // 群二维码添加，产生新的成员
            handleGroupQrcodeAddMessage(groupId, body);
        }
        else if (type.equals("310")) {
            // 群领取通知
            handleGroupGPackageReback(groupId, body);
        }
        else {
            // 普通群消息
            handlerNormalChatMessage(groupId, body);
        }

        // Offline bodies are still written to the database, but listeners are not told about them.
        if (!isOfflineMessage) {
            //离线群消息不需要发送事件
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 普通群消息
     *
     * @param groupId
     * @param body
     */
    private void handlerNormalChatMessage(String groupId, MsgBody body) {
        // Loads the group row without its member list; null means the group is not known locally,
        // which is handled after the message is saved.
        Group group = GroupDBManager.getManager().queryGroupNotMember(
                groupId);
        // Converts the raw body into the GroupMessage that is stored later; its userId is used
        // below to find the sender's member row.
        GroupMessage message = MessageUtil.transToGroupMessage(groupId, body);

        // Extra fields sent beside the message text; "userInfo" and "atme" are optional keys in
        // this map.
        Map<String, Object> map = body.getData();
        //这里需要更新别名和头像
        if(map.containsKey("userInfo"))
        {
            // A bad userInfo value, such as one that is not a JSONObject, is only printed here, so
            // the message is still saved below.
            try{
                JSONObject json = (JSONObject)map.get("userInfo");
                // Both name and icon must be present. The alias update is scoped to this group,
                // while the icon update is keyed by user id alone. The avatar is then rebuilt
                // because a member's picture may have changed.
                if(json.containsKey("name") && json.containsKey("icon")){
                    String alias = (String)json.get("name");
                    String iconPath = (String)json.get("icon");
                    GroupMemberDBManager.getManager().updateGroupMemberAlias(groupId,message.userId,alias);
                    GroupMemberDBManager.getManager().updateGroupMemberIcon(message.userId,iconPath);
                    generateGroupIcon(groupId);
                    event.setGroupDataChanged(true);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Only the presence of the key matters; its value is ignored and the at-me record is
        // stored per group.
        if (map.containsKey("atme")) {
            GroupMessageDBManager.getManager().addAtMessage(groupId);
        }

        // A red-packet message also gets its own package record before the chat message itself is
        // saved.
        if (body.getConTy().equals(CIMConstant.MsgContentType.GROUP_GPAGE)) {
            handleGroupGPackage(body);
        }

        // The message is saved even when the group is unknown, so nothing is lost while the group
        // info is fetched.
        GroupMessageDBManager.getManager().saveMessage(message);

        // For an unknown group the client asks for group info and skips every sound, vibration and
        // notification for this message.
        if (null == group) {
            requestGroupInfo(groupId);
        }
        else {
            // A mute value of "1" or an offline body skips all alerts. Otherwise the app state
            // picks the alert: in the background, sound, vibration and a system notification; in
            // the foreground, vibration only, plus sound when another chat is open.
            if (!group.getMute().equals("1") && !body.getKey().equals("16")) {
                if (AppTools.isInBackground(GaldezaApplication.getInstance())) {
                    GlobalMediaPlayer.getPlayer().playMessageSound();
                    GlobalVibratePlayer.getPlayer().playDefault();

                    StringBuffer sb = new StringBuffer();

                    // The notification text is "alias：preview". For example, a sender alias "Ann"
                    // and preview "hi" give "Ann：hi"; with no alias the text is just the preview.
                    GroupMember member = GroupMemberDBManager.getManager()
                            .queryMember(groupId, body.getSen());
                    if (member != null
                            && StringUtils.isNotEmpty(member.getAlias()))
                        sb.append(member.getAlias()).append("：");

                    sb.append(MessageParserFactory.getPreviewText(message));

                    // Tapping the notification opens HomeActivity. With a fixed request code of 1
                    // and FLAG_UPDATE_CURRENT, all these notifications share one PendingIntent
                    // whose extras are replaced each time.
                    Intent notificationIntent = new Intent(context,
                            HomeActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(
                            context, 1, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder nb = new NotificationCompat.Builder(
                            context);
                    // The title falls back to the group's default name when no explicit name was
                    // set.
                    String name = StringUtils.isEmpty(group.getName()) ? group.getDefaultName()
                            : group.getName();
                    // The message create time must be a numeric string, because it is parsed with
                    // Long.valueOf for the notification timestamp.
                    nb.setAutoCancel(true).setWhen(Long.valueOf(message.getCreateTime()))
                            .setSmallIcon(R.drawable.icon_notify).setTicker(name)
                            .setContentTitle(name)
                            .setContentText(sb.toString()).setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                            .setContentIntent(contentIntent);

                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification id is a fixed resource id, so each new group notification
                    // replaces the previous one instead of stacking.
                    manager.notify(R.drawable.icon_notify, nb.build());
                }
                else {
                    //如果只对于当前聊天窗口，则只震动
                    if (GaldezaApplication.cacheMap
                            .containsKey(GaldezaApplication.CacheMapKeys.GROUP_CHAT_ID)
                            && GaldezaApplication.cacheMap.get(
                            GaldezaApplication.CacheMapKeys.GROUP_CHAT_ID).equals(groupId)) {
                        // GROUP_CHAT_ID in the cache map holds the group whose chat screen is
                        // open; when it matches, the user is already looking at this group, so
                        // only a vibration is given.
                        GlobalVibratePlayer.getPlayer().playDefault();
                    }
                    else {
                        // Another chat is open, or none is, so both sound and vibration play.
                        GlobalMediaPlayer.getPlayer().playMessageSound();
                        GlobalVibratePlayer.getPlayer().playDefault();
                    }
                }
            }
        }

        // When msgType is "2", the content is parsed as JSON; if it has a filePath, that object is
        // fetched in the background so it is ready when the message is shown.
        if (message.getMsgType().equals("2")) {
            JSONObject extObj = JSON.parseObject(message.getContent());
            if (extObj.containsKey("filePath")) {
                String subFolder = extObj.getString("filePath");
                AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(context).loadFileInThread(subFolder);
            }
        }
        //刷新消息列表
        event.setGroupMessageChanged(true);
    }

    /**
     * 创建群
     *
     * @param groupId
     * @param body
     */
    private void handleCreateGroup(String groupId, MsgBody body) {
        // Everything runs inside one try, so any parse or lookup error drops the whole creation.
        // The error is only printed, and the event still gets posted without flags.
        try {
            String content = body.getMsg();
            JSONObject json = JSONObject.parseObject(content);

            // fid is stored as the group leader and is the only member given role "0"; fName is
            // the first part of the notice and of the default group name.
            String fid = json.getString("fid");
            String fname = json.getString("fName");

            //如果已经本地存在过好友关系，则显示备注好友信息
            Friend byFriend = FriendDBManager.getManager().queryFriendByUserId(fid);
            // A friend remark, when set, replaces the server-sent name in both the notice and the
            // default name.
            if(byFriend!=null){
                if(!StringUtils.isEmpty(byFriend.getRemark()))
                    fname = byFriend.getRemark();
            }

            Group group = new Group();
            group.setKeyId(groupId);
            group.setGroupleaderId(fid);
            group.setName(json.getString("gName"));
            group.setMax(json.getIntValue("max"));
            // The body date must be numeric, because Long.parseLong turns it into the group's
            // update time.
            group.setUpdateTime(Long.parseLong(body.getDate()));

            // idList holds every member row saved for the new group, including the leader and the
            // local user.
            JSONArray array = json.getJSONArray("idList");

            List<GroupMember> members = new ArrayList<GroupMember>();

            // sb builds the notice "inviter邀请你和A,B加入群聊", while defaultGroupName branches off after
            // the inviter's name has been appended.
            StringBuffer sb = new StringBuffer();
            // toString() takes a copy at this point, so the later appends to sb do not change the
            // default name.
            String defaultGroupName = sb.append(fname).toString();
            sb.append("邀请你");

            // group member list for use.
            List<String> toUseMemberList = new ArrayList<String>();

            // Builds a member row for every entry and collects display names of members who are
            // neither the leader nor the local user.
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String nAlias = obj.getString("n");
                String id = obj.getString("id");

                GroupMember member = new GroupMember();
                member.setGroupId(groupId);
                String icon = obj.getString("i");

                member.setIcon(icon);

                member.setAlias(nAlias);
                member.setUserId(id);
                member.setUpdateTime(obj.getLongValue("t"));
                member.setIsInGroup();

                // Every entry other than fid gets role "1".
                if (!id.equals(fid)) {
                    member.setRole("1");
                    //如果用户id不一样，就代表与群聊邀请信息里的自己id不一样
                    if (!id.equals(user.getKeyId())) {
                    	// The local user is left out of the name list because the notice already
                    	// says "你"; other names prefer a friend remark.
                    	byFriend = FriendDBManager.getManager().queryFriendByUserId(id);
                        if (byFriend != null) {
                            if (!StringUtils.isEmpty(byFriend.getRemark()))
                                nAlias = byFriend.getRemark();
                        }
                        toUseMemberList.add(nAlias);
                    }
                }
                else
                    member.setRole("0");

                members.add(member);
            }

            // Adds the local user's name to the default name, using "、" as separator unless the
            // name is still empty; for example "Li" with user "Me" becomes "Li、Me".
            defaultGroupName += (StringUtils.isEmpty(defaultGroupName) ? user
                    .getName() : "、" + user.getName());

            int toUseMemberLength = toUseMemberList.size();
            // With no other members the notice is simply "Li邀请你加入群聊"; otherwise "和" and a
            // comma-separated list are inserted.
            if (toUseMemberLength != 0) {
                sb.append("和");
                for (int i = 0; i < toUseMemberLength; i++) {
                    if (i != 0)
                        sb.append(",");

                    sb.append(toUseMemberList.get(i));
                }

                // The default name grows until it passes 15 characters. The length is checked
                // before each append, so a name of 14 characters plus "、Bob" ends at 18 and the
                // loop stops on the next pass.
                for (int i = 0; i < toUseMemberLength; i++) {
                    if (defaultGroupName.length() > 15)
                        break;
                    defaultGroupName += "、";
                    defaultGroupName += toUseMemberList.get(i);
                }
            }
            sb.append("加入群聊");

            // A fallback used when the default name is still empty at this point.
            if (StringUtils.isEmpty(defaultGroupName))
                defaultGroupName = "群聊";

            group.setDefaultName(defaultGroupName);
            group.setMembers(members);
            // The group is saved together with its member list in one call.
            GroupDBManager.getManager().saveGroup(group);

            // The notice is stored as a GroupMessage with type "300_1", the same type string every
            // text notice in this class except the red-packet one uses.
            GroupMessage message = new GroupMessage(body.getMsgid(), groupId,
                    false, "300_1", "1",
                    body.getDate(), sb.toString());
            GroupMessageDBManager.getManager().saveMessage(message);
            // The avatar is rebuilt only after the group and its members have been saved.
            generateGroupIcon(groupId);
            event.setGroupMemberChanged(true);
            event.setGroupMessageChanged(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加群成员
     *
     * @param groupId
     * @param body
     */
    private void handleAddGroupMember(String groupId, MsgBody body) {
        try {
            // A missing group still has its members and notice stored; group info is requested in
            // parallel.
            Group group = GroupDBManager.getManager().queryGroup(groupId);
            if (group == null) {
                requestGroupInfo(groupId);
            }

            String content = body.getMsg();
            JSONObject json = JSONObject.parseObject(content);
            StringBuffer sb = new StringBuffer();

            String fid = json.getString("fid");
            // The inviter's name comes from fName, else the friend's remark or name, else the
            // member alias already stored. If all of these are missing, the notice starts with
            // "邀请".
            if (json.containsKey("fName"))
                sb.append(json.getString("fName"));
            else {
                Friend byFriend = FriendDBManager.getManager().queryFriendByUserId(fid);
                if (byFriend != null) {
                    sb.append(StringUtils.isEmpty(byFriend.getRemark()) ? byFriend.getName()
                            : byFriend.getRemark());
                }
                else {
                    GroupMember inviter = GroupMemberDBManager.getManager().queryMember(groupId, fid);
                    if (inviter != null && StringUtils.isNotEmpty(inviter.getAlias()))
                        sb.append(inviter.getAlias());
                }
            }
            sb.append("邀请");

            // idList holds the newly added members, all with role "1". The local user is shown as
            // "你"; other names prefer a friend remark.
            JSONArray array = json.getJSONArray("idList");
            List<GroupMember> members = new ArrayList<GroupMember>();

            List<String> toAddNicknames = new ArrayList<String>();

            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String nAlias = obj.getString("n");
                String id = obj.getString("id");
                String icon = obj.getString("i");

                GroupMember member = new GroupMember();
                member.setGroupId(groupId);
                member.setIcon(icon);
                member.setAlias(nAlias);
                member.setUserId(id);
                member.setUpdateTime(obj.getLongValue("t"));
                member.setIsInGroup();
                member.setRole("1");
                members.add(member);

                if (id.equals(user.getKeyId()))
                    toAddNicknames.add("你");
                else {
                    Friend byFriend = FriendDBManager.getManager().queryFriendByUserId(id);
                    if (byFriend != null) {
                        if (!StringUtils.isEmpty(byFriend.getRemark()))
                            nAlias = byFriend.getRemark();
                    }
                    toAddNicknames.add(nAlias);
                }
            }

            // New members are inserted before the list is cleared and refilled below.
            GroupMemberDBManager.getManager().addMembers(members);

            // oldIdList carries the existing members, whose alias, icon and time are refreshed;
            // these rows get no role.
            array = json.getJSONArray("oldIdList");
            members.clear();

            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String nAlias = obj.getString("n");
                String id = obj.getString("id");
                String icon = obj.getString("i");

                GroupMember member = new GroupMember();
                member.setGroupId(groupId);
                member.setIcon(icon);

                member.setAlias(nAlias);
                member.setUserId(id);
                member.setUpdateTime(obj.getLongValue("t"));
                member.setIsInGroup();

                members.add(member);
            }

            // The old members are written with update, not add, because they are expected to exist
            // already.
            GroupMemberDBManager.getManager().update(members);

            int toAddNicknameLength = toAddNicknames.size();
            // Joins the names with commas; for example the inviter "Li" with "你" and "Ann" gives
            // "Li邀请你,Ann加入群聊".
            if (toAddNicknameLength != 0) {
                for (int i = 0; i < toAddNicknameLength; i++) {
                    if (i != 0)
                        sb.append(",");
                    sb.append(toAddNicknames.get(i));
                }
            }

            sb.append("加入群聊");

            GroupMessage message = new GroupMessage(body.getMsgid(), groupId,
                    false, "300_1", "1",
                    body.getDate(), sb.toString());
            GroupMessageDBManager.getManager().saveMessage(message);

            generateGroupIcon(groupId);

            event.setGroupMemberChanged(true);
            event.setGroupMessageChanged(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 房主删除成员
     *
     * @param groupId
     * @param body
     */
    private void handleRemoveGroupMember(String groupId, MsgBody body) {
        try {
            // A missing group triggers a request, but the removal below still depends on the
            // member row existing.
            Group group = GroupDBManager.getManager().queryGroup(groupId);
            if (group == null) {
                requestGroupInfo(groupId);
            }

            String content = body.getMsg();
            JSONObject json = JSONObject.parseObject(content);
            // 房主的id
            String fid = json.getString("fid");
            // 删除人的id
            String rid = json.getString("rid");

            // fName is the remover's server name and rName the removed user's, used when no friend
            // remark exists.
            String fname = json.getString("fName"), rname = null;
            rname = json.getString("rName");

            // Only a locally known member is processed; an unknown rid saves nothing and sets no
            // flags.
            GroupMember gmember = GroupMemberDBManager.getManager().queryMember(groupId, rid);
            if (gmember != null) {
                // The member is marked as out of the group rather than deleted.
                gmember.setIsNotInGroup();
                GroupMemberDBManager.getManager().update(gmember);

                // 自己被移出群聊
                if (rid.equals(GaldezaApplication.getInstance().getCurrentUser().getKeyId())) {
                    // The current user is read again from the application here, rather than from
                    // the cached field. When it is the removed user, the notice addresses "您" and
                    // the whole group is marked removed for this user.
                    StringBuffer sb = new StringBuffer();
                    sb.append("您已经被").append(fname).append("移出了群聊");

                    GroupMessage message = new GroupMessage(body.getMsgid(),
                            groupId, false, "300_1",
                            "1", body.getDate(), sb.toString());
                    GroupMessageDBManager.getManager().saveMessage(message);
                    //此处这样便利，主要为了删除与用户相关的所有组成员的isInGroup,然后在刷新数据
                    event.setGroupRemoved(true);
                    // Clears the in-group state of every member of this group; then
                    // updateGroupStatus writes "1" to both of its status arguments.
                    GroupMemberDBManager.getManager().updateAllGroupMemberRemove(groupId);
                    GroupDBManager.getManager().updateGroupStatus(groupId, "1", "1");
                } else {
                    // Someone else was removed: the notice is "remover将removed移出了群聊", each name
                    // preferring a friend remark.
                    StringBuffer sb = new StringBuffer();
                    Friend byFriend = null;
                    // A failed friend lookup is swallowed and treated as no friend, so the server
                    // name is used.
                    try {
                        byFriend = FriendDBManager.getManager().queryFriendByUserId(fid);
                    } catch (Exception e) {
                    }
                    //如果好友备注不为空，则将fname替换为好友备注
                    if (byFriend != null && StringUtils.isNotEmpty(byFriend.getRemark())) {
                        sb.append(byFriend.getRemark());
                    }
                    else {
                        sb.append(fname);
                    }
                    sb.append("将");

                    // Reset so that the remover's friend record cannot leak into the removed
                    // user's name when the second lookup fails.
                    byFriend = null;
                    try {
                        byFriend = FriendDBManager.getManager().queryFriendByUserId(rid);
                    } catch (Exception e) {
                    }
                    if (byFriend != null && StringUtils.isNotEmpty(byFriend.getRemark())) {
                        sb.append(byFriend.getRemark());
                    }
                    else {
                        sb.append(rname);
                    }

                    sb.append("移出了群聊");

                    GroupMessage message = new GroupMessage(body.getMsgid(),
                            groupId, false, "300_1",
                            "1", body.getDate(), sb.toString());
                    GroupMessageDBManager.getManager().saveMessage(message);
                    event.setGroupMemberChanged(true);
                    // The avatar is rebuilt only when another member leaves; the self-removal
                    // branch skips it.
                    generateGroupIcon(groupId);
                }
                // Set in both branches, but only when the member row existed.
                event.setGroupMessageChanged(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改群名称
     *
     * @param groupId
     * @param body
     */
    private void handleModifyGroupName(String groupId, MsgBody body) {
        // Any exception is discarded without logging, and no notice or name change is stored.
        try {
            Group group = GroupDBManager.getManager().queryGroup(groupId);
            if (group == null) {
                requestGroupInfo(groupId);
            }
            String content = body.getMsg();
            JSONObject json = JSONObject.parseObject(content);

            String fid = json.getString("fid");
            String fname = json.getString("fName");

            String gname = json.getString("gName");

            Friend byFriend = null;
            try {
                byFriend = FriendDBManager.getManager().queryFriendByUserId(fid);
            } catch (Exception e) {
            }
            StringBuffer sb = new StringBuffer();
            // The changer's friend remark, when set, replaces fName in "name修改群名称为newName".
            if (byFriend != null && StringUtils.isNotEmpty(byFriend.getRemark())) {
                sb.append(byFriend.getRemark());
            }
            else {
                sb.append(fname);
            }
            sb.append("修改群名称为").append(gname);

            GroupMessage message = new GroupMessage(body.getMsgid(), groupId,
                    false, "300_1", "1",
                    body.getDate(), sb.toString());
            GroupMessageDBManager.getManager().saveMessage(message);

            // The loaded object is kept in step, but the database row is updated by id whether or
            // not the group was found.
            if (group != null)
                group.setName(gname);

            GroupDBManager.getManager().updateGroupName(groupId, gname);
            event.setGroupDataChanged(true);
            event.setGroupMessageChanged(true);
        }
        catch (Exception e) {
        }
    }

    /**
     * 成员主动退群
     *
     * @param groupId
     * @param body
     */
    private void handleGroupMemberQuit(String groupId, MsgBody body) {
        // Exceptions are discarded silently, as in the rename handler.
        try {
            Group group = GroupDBManager.getManager().queryGroup(groupId);
            if (group == null) {
                requestGroupInfo(groupId);
            }
            String content = body.getMsg();

            JSONObject json = JSONObject.parseObject(content);

            String fid = json.getString("fid");
            String fName = json.getString("fName");

            StringBuffer sb = new StringBuffer();
            // This notice uses the server name directly, with no friend-remark lookup.
            sb.append(fName).append("已退出群聊");

            GroupMessage message = new GroupMessage(body.getMsgid(), groupId,
                    false, "300_1", "1",
                    body.getDate(), sb.toString());
            GroupMessageDBManager.getManager().saveMessage(message);

            // Marks the leaving member with status "1" instead of deleting the row.
            GroupMemberDBManager.getManager().updateGroupMemberStatus(groupId,
                    fid, "1");

            // When the leaver was the leader, a new leader is chosen from the remaining members,
            // stored on the group and given role "0". If none is found, the old leader id stays.
            if (group != null
                    && StringUtils.isNotEmpty(group.getGroupleaderId())
                    && group.getGroupleaderId().equals(fid)) {
                GroupMember leader = GroupMemberDBManager.getManager()
                        .getNewGroupLeader(groupId, fid);

                if (leader != null) {
                    group.setGroupleaderId(leader.getUserId());
                    GroupDBManager.getManager().updateGroup(group);

                    leader.setRole("0");
                    GroupMemberDBManager.getManager().update(leader);
                }
            }
            // Rebuilt after the member change so the avatar reflects who is still in the group.
            generateGroupIcon(groupId);
            event.setGroupMemberChanged(true);
            event.setGroupMessageChanged(true);
        }
        catch (Exception e) {
        }
    }

    /**
     * 群规模改变
     *
     * @param groupId
     * @param body
     */
    private void handleGroupSizeChange(String groupId, MsgBody body) {
        // Exceptions, including a non-numeric max, are discarded silently, and then no notice is
        // saved.
        try {
            Group group = GroupDBManager.getManager().queryGroup(groupId);
            if (group == null) {
                requestGroupInfo(groupId);
            }
            String content = body.getMsg();

            JSONObject json = JSONObject.parseObject(content);

            json.getString("fid");
            // max is kept as a string for the notice and parsed to int only for the stored group.
            // A missing group still gets the notice.
            String max = json.getString("max");
            if (group != null) {
                group.setMax(Integer.parseInt(max));
                GroupDBManager.getManager().updateGroup(group);
            }

            String fName = json.getString("fName");

            StringBuffer sb = new StringBuffer();
            // For example, fName "Li" and max "500" give "Li已将该群提升为500人群".
            sb.append(fName).append("已将该群提升为").append(max).append("人群");

            GroupMessage message = new GroupMessage(body.getMsgid(), groupId,
                    false, "300_1", "1",
                    body.getDate(), sb.toString());
            GroupMessageDBManager.getManager().saveMessage(message);

            event.setGroupDataChanged(true);
            event.setGroupMessageChanged(true);
        }
        catch (Exception e) {
        }
    }

    /**
     * 群二维码添加操作
     *
     * @param groupId
     * @param body
     */
    private void handleGroupQrcodeAddMessage(String groupId, MsgBody body) {
        try {
            Group group = GroupDBManager.getManager().queryGroup(groupId);
            if (group == null) {
                requestGroupInfo(groupId);
            }

            StringBuffer sb = new StringBuffer();

            String content = body.getMsg();
            JSONObject json = JSONObject.parseObject(content);
            // The ids are read as ints; a missing field becomes 0 under fastjson's getIntValue.
            long joinTime = json.getLongValue("joinTime");
            int userId = json.getIntValue("userId");
            String userIcon = json.getString("userIcon");
            String userName = json.getString("userName");
            int inviterId = json.getIntValue("inviterId");

            // The joining user becomes a member row with no role set.
            GroupMember member = new GroupMember();
            member.setAlias(userName);
            member.setIcon(userIcon);
            member.setUserId(userId + "");
            member.setIsInGroup();
            member.setGroupId(groupId);
            member.setUpdateTime(joinTime);

            Friend byFriend = FriendDBManager.getManager().queryFriendByUserId(String.valueOf(userId));
            // The friend remark, when set, replaces the name in both the notice and the stored
            // alias.
            if (byFriend != null && StringUtils.isNotEmpty(byFriend.getRemark())) {
                sb.append(byFriend.getRemark());
                member.setAlias(byFriend.getRemark());
            }

            else {
                sb.append(userName);
            }

            sb.append("通过扫描");

            GroupMessage msg;
            // When the local user shared the QR code, the stored message is type "300_3" holding
            // the new member as a JSON array, and the text built in sb is discarded.
            if (String.valueOf(inviterId).equals(user.getKeyId())) {
                List<GroupMember> members = new ArrayList<GroupMember>();
                members.add(member);
                msg = new GroupMessage(body.getMsgid(), groupId, false,
                        "300_3", "1", body.getDate(),
                        JSONArray.toJSONString(members));
            }
            else {
                // Otherwise the notice names the sharer by friend remark or stored alias; if both
                // are missing, no name is added before "分享的二维码加入群聊".
                byFriend = FriendDBManager.getManager().queryFriendByUserId(String.valueOf(inviterId));
                if (byFriend != null
                        && StringUtils.isNotEmpty(byFriend.getRemark()))
                    sb.append(byFriend.getRemark());
                else {
                    GroupMember tmp = GroupMemberDBManager.getManager().queryMember(groupId, String.valueOf(inviterId));
                    if (tmp != null) {
                        sb.append(tmp.getAlias());
                    }
                }

                sb.append("分享的二维码加入群聊");
                msg = new GroupMessage(body.getMsgid(), groupId, false,
                        "300_1", "1", body.getDate(),
                        sb.toString());
            }

            // The notice is saved first, then the member, then the avatar is rebuilt from the
            // updated member set.
            GroupMessageDBManager.getManager().saveMessage(msg);

            GroupMemberDBManager.getManager().saveMember(member);

            event.setGroupDataChanged(true);
            event.setGroupMessageChanged(true);

            generateGroupIcon(groupId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果需要更新群信息，则通过广播进行更新
     *
     * @param groupId
     */
    private void requestGroupInfo(String groupId) {
        // 先判断是否正在请求
        if (GaldezaApplication.MGROUPS.containsKey(groupId)) {
            // MGROUPS maps group ids already recorded to a boolean. A known id whose value is
            // false triggers another broadcast, but only once mGroupReadend is true; a true value
            // sends nothing.
            if (!GaldezaApplication.MGROUPS.get(groupId) && GaldezaApplication.mGroupReadend) {
                BroadcastReceiverUtils.sendBroadcastReceiver(context, "com.galdeza.ichat.toUpdateGroup");
            }
        }
        else {
            // First sighting: the id is stored in the need-update table and marked false in
            // MGROUPS, so repeat calls take the branch above instead of inserting again.
            NeedUpdateGroupDBManager.getManager().insertbyId(groupId);
            GaldezaApplication.MGROUPS.put(groupId, false);
            if (GaldezaApplication.mGroupReadend) {
                BroadcastReceiverUtils.sendBroadcastReceiver(context, "com.galdeza.ichat.toUpdateGroup");
            }
        }
    }

    /**
     * Single place where the group avatar is rebuilt; each handler that changes members calls it
     * after saving.
     */
    private void generateGroupIcon(String groupId) {
        GroupHeadUtil.generate(groupId);
    }

    /**
     * 群发送红包消息
     *
     * @param body
     */
    private void handleGroupGPackage(MsgBody body) {
        // Logs the raw body before parsing.
        F.e(body.toString());
        // The red-packet details come from the message text parsed as JSON; each optional field is
        // copied only when present.
        JSONObject json = JSONObject.parseObject(body.getMsg());
        JcoinPackageInfo packageInfo = new JcoinPackageInfo();
        packageInfo.setMsgId(body.getMsgid());
        String Sen = body.getSen();
        packageInfo.setUserId(Sen);
        // The sendId is the group id taken from the data map, and the sender's user id becomes the
        // package's user id.
        if (body.getData() != null && body.getData().containsKey("gId")) {
            String sendId = (String) body.getData().get("gId");
            packageInfo.setSendId(sendId);
        }
        if (json.containsKey("leaveMsg")) {
            packageInfo.setLeaveMsg(json.getString("leaveMsg"));
        }
        if (json.containsKey("packageId")) {
            packageInfo.setPackageId(json.getString("packageId"));
        }
        if (json.containsKey("userIcon")) {
            packageInfo.setUserIcon(json.getString("userIcon"));
        }
        if (json.containsKey("userName")) {
            packageInfo.setUserName(json.getString("userName"));
        }
        // The record is stamped with the device clock, not the message date.
        packageInfo.setCreateTime(System.currentTimeMillis());
        JcoinPackageInfoDBManager.getInstance().insert(packageInfo);
    }

    /**
     * 群红包领取后的通知
     *
     * @param groupId
     * @param body
     */
    private void handleGroupGPackageReback(String groupId, MsgBody body) {
        // There is no try here, so a parse error propagates out of handler() and the event is not
        // posted.
        String content = body.getMsg();
        JSONObject json = JSONObject.parseObject(content);

        String islastOne = json.getString("isLastOne");
        String userName = json.getString("userName");
        String userId = json.getString("userId");

        StringBuffer sb = new StringBuffer();
        // A claim by the local user reads "你领取了自己发的红包"; any other claimer is named with the server
        // user name.
        if (GaldezaApplication.getInstance().getCurrentUser().keyId.equals(userId)) {
            sb.append("你领取了自己发的红包");
        }
        else {
            sb.append(userName).append("领取了你的红包");
        }
        // An isLastOne value of "1" adds the exhausted note; for example, "Ann" gives
        // "Ann领取了你的红包,你的红包已被领完".
        if (islastOne.equals("1")) {
            sb.append(",你的红包已被领完");
        }

        // Stored as type "300_10", separate from the "300_1" text notices.
        GroupMessage message = new GroupMessage(body.getMsgid(), groupId,
                false, "300_10", "1",
                body.getDate(), sb.toString());
        GroupMessageDBManager.getManager().saveMessage(message);

        event.setGroupMessageChanged(true);
    }
}
