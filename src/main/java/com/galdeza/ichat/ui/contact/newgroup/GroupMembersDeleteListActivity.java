/*
 * Screen listing group members that can be removed, each row having its own delete button.
 * onCreate parses the "deleteContent" JSON array from the intent, keeps only the entries found in
 * the local member table, and loads the group named by the "groupId" extra. A button tap stores
 * the member's user id in removeUserId and sends the remove request. The response comes back to
 * onSuccess or onFailed. On success the member is marked as out of the group in the database and
 * dropped from the list, and a local group message is saved. A GroupChatEvent is then posted, and
 * the screen closes when no members remain.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.view.CornerImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMembersDeleteListActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {

    private HttpAPIRequester requester;


    private ListView mListView;
    /**
     * Backing list for the inner adapter: filled once in onCreate and shrunk by one entry per
     * successful removal.
     */
    private List<GroupMember> groupMembers = new ArrayList<GroupMember>();
    /**
     * Set by the row button listener and read both when building the request and when handling its
     * reply, so it ties a reply to the most recent tap.
     */
    private String removeUserId;
    private String membersContent;
    private GroupMembersDeleteAdapter adapter;
    private String groupId;
    private Group group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members_delete_list);

        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.TITLE_TEXT);
        titleText.setText("选择要移出的群成员");

        mListView = (ListView) findViewById(R.id.groupMembersDelete_listView);

        membersContent = getIntent().getStringExtra("deleteContent");
        JSONArray jsonArray = JSONArray.parseArray(membersContent);

        // Each entry is looked up with its own "groupId" field rather than the intent extra, and
        // entries with no local member are skipped, so the list can be shorter than the array.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            String id = json.getString("id");
            String groupId = json.getString("groupId");
            GroupMember groupMember = GroupMemberDBManager.getManager().queryMember(groupId, id);
            if (groupMember != null) {
                groupMembers.add(groupMember);
            }
        }
        // The group loaded here supplies the id sent in the request, and groupId is also used to
        // query the member again on success.
        groupId = getIntent().getStringExtra("groupId");
        group = GroupDBManager.getManager().queryGroup(groupId);

        requester = HttpAPIRequester.getInstance();

        adapter = new GroupMembersDeleteAdapter();
        mListView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
        }
    }

    public void deleteMembers() {
        showProgressDialog("删除中...");
        // apiParams is a shared map that getRequestParams hands to the requester, so it is cleared
        // first to keep keys from an earlier request out of this one.
        apiParams.clear();
        apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
        apiParams.put("groupId", group.getId());
        apiParams.put("removeId", removeUserId);
        requester.execute(URLConstant.REMOVE_GROUMEMBERS, this);
    }

    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
        hideProgressDialog();
        // The reply is matched by URL and then by the "200" code; any other code only shows the
        // failure toast and leaves local data untouched.
        if (url.equals(URLConstant.REMOVE_GROUMEMBERS)) {
            if (code.equals("200")) {
                showToask("移出成功!");
                // The member is fetched again from the database by group id and removeUserId, and
                // then saved with both flags cleared.
                GroupMember groupMember = GroupMemberDBManager.getManager().queryMember(groupId, removeUserId);
                groupMember.setIsNotInGroup();
                groupMember.setIsNotGroupLeader();
                GroupMemberDBManager.getManager().update(groupMember);
                // The loop breaks right after the removal, because continuing a for-each loop
                // after removing from the list would throw ConcurrentModificationException.
                for (GroupMember g : groupMembers) {
                    if (g.getUserId().equals(removeUserId)) {
                        groupMembers.remove(g);
                        break;
                    }
                }
                GroupMessage groupMessage = new GroupMessage();
                // The reply's data object, as a string, becomes the new message's creation time.
                groupMessage.setCreateTime(data.toString());
                groupMessage.setGroupId(groupId);
                groupMessage.setMsgType("300_1");
                groupMessage.setContent("你将" + groupMember.getAlias() + "移出了群聊");
                GroupMessageDBManager.getManager().saveMessage(groupMessage);
                adapter.notifyDataSetChanged();

                // Both flags are set because this removal changes the member list and adds a
                // message, and subscribers to GroupChatEvent learn of both from one post.
                GroupChatEvent event = new GroupChatEvent(groupId);
                event.setGroupMemberChanged(true);
                event.setGroupMessageChanged(true);
                EventBus.getDefault().post(event);

                // With the last removable member gone, the empty screen is closed.
                if (groupMembers.size() == 0) {
                    finish();
                }
            } else {
                showToask("移除失败,请重试!");

            }

        }
    }

    /**
     * Any request failure, whatever its URL, hides the dialog and shows a network error toast;
     * removeUserId and the list stay as they were.
     */
    @Override
    public void onFailed(Exception e, String url) {
        hideProgressDialog();
        showToask("操作失败,请检查网络连接!");
    }

    @Override
    public void onRequest(String url) {

    }

    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

    /**
     * Reads groupMembers directly, so notifyDataSetChanged after a removal is enough to redraw the
     * rows.
     */
    private class GroupMembersDeleteAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return groupMembers.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.groupmembers_delete_item, null);
                viewHolder.headPic = (CornerImageView) convertView.findViewById(R.id.img_member_headpic);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_member_name);
                viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.delete_member_btn);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.headPic.load(Constant.BuildIconUrl.getIconUrl(groupMembers.get(position).getIcon()), R.drawable.default_avatar);
            viewHolder.nameTv.setText(groupMembers.get(position).getAlias());
            // One listener is shared by every button, and the tag is set again on each bind
            // because a recycled row may now show a different position.
            viewHolder.deleteBtn.setOnClickListener(onClic);
            viewHolder.deleteBtn.setTag(new Object[]{position});
            return convertView;
        }
    }


    /**
     * Reads the position from the button's tag, looks up that member's user id and starts the
     * remove request for it.
     */
    private View.OnClickListener onClic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object[] tags = (Object[]) v.getTag();
            // The tag holds the position boxed in an Object array, and the cast unboxes it back to
            // an int index into groupMembers.
            int position = (int) tags[0];
            removeUserId = groupMembers.get(position).getUserId();
            deleteMembers();
        }
    };

    private class ViewHolder {
        private CornerImageView headPic;
        private TextView nameTv;
        private Button deleteBtn;
    }

}
