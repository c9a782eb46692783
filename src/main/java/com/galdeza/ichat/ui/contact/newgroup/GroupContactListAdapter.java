/*
 * Renders a list of groups as ListView rows, each showing the group's name and a GroupHead icon.
 * getView reuses inflated rows through a ViewHolder kept in the view's tag. When a group has
 * neither a name nor a stored default name, getView builds one from its members' friend remarks or
 * names. It then writes that name back to the group and saves it through GroupDBManager, so later
 * binds read the stored value. The list given to the constructor is read directly by getCount and
 * getView.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;

import java.util.List;

public class GroupContactListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Row positions index straight into this list, so its size and order decide what the ListView
     * shows.
     */
    private List<Group> mList;

    public GroupContactListAdapter(Context context,List<Group> list){
        this.mContext=context;
        this.mList=list;
        inflater=LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        return mList.size();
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

        ViewHolder viewHolder = null;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are cached in a ViewHolder stored as the tag; recycled rows take the holder
        // back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.groupcontact_item, null);

            viewHolder.groupPic=(GroupHead) convertView.findViewById(R.id.iv_groupcontact_head);
            viewHolder.groupName=(TextView) convertView.findViewById(R.id.tv_groupName);
            convertView.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) convertView.getTag();

        }

        Group g = mList.get(position);

        // The shown name is chosen in order: the group's own name, then the stored default name,
        // then a name built from the members here.
        if (StringUtils.isNotEmpty(g.getName())) {
            viewHolder.groupName.setText(g.getName());

        } else {
            String name = "";

            if (StringUtils.isEmpty(g.getDefaultName())) {
                // Build a default name from the members' remarks or names
                List<GroupMember> gms = GroupMemberDBManager.getManager().queryMemberForHead(g.getId());
                String groupName = "";
                // Each member contributes its friend remark if the member is a friend with a
                // remark, otherwise its member name, joined by "、"; for members with remark "Ann"
                // and name "Bob", the result is "Ann、Bob".
                for (int i = 0; i < gms.size(); i++) {
                    GroupMember gm = gms.get(i);
                    Friend f = FriendDBManager.getManager().queryFriendByUserId(gm.getUserId());
                    gm.getName();
                    String str = "";
                    if (f != null) {
                        if (f.getRemark() != null) {
                            str = f.getRemark();
                        } else {
                            str = gm.getName();
                        }
                    } else {
                        str = gm.getName();
                    }
                    if ("".equals(groupName)) {
                        groupName = str;
                    } else {
                        if (f != null && StringUtils.isNotEmpty(f.getRemark())) {
                            groupName = groupName + "、" + f.getRemark();
                        } else {
                            groupName = groupName + "、" + gm.getName();
                        }
                    }
                    // The loop stops once the joined text reaches 30 characters, but the last name
                    // appended can push it past that, e.g. 28 characters plus "、Bob" gives 32.
                    if (groupName.length() >= 30) {
                        break;
                    }
                }
                // Storing and saving the built name means the next bind of this group takes the
                // stored-name branch instead of querying members again.
                g.setDefaultName(groupName);
                GroupDBManager.getManager().updateGroup(g);
                name = groupName;
            } else {
                name = g.getDefaultName();
            }
            viewHolder.groupName.setText(name);
        }
        String groupHeadUrl = g.getIcon();
        // The icon is loaded with both the group id and the icon URL, so the row's GroupHead gets
        // both even when the URL is empty.
        viewHolder.groupPic.load(g.getId(), groupHeadUrl);

        return convertView;
    }

    private class ViewHolder {
        private GroupHead groupPic;
        private TextView groupName;
    }
}
