/*
 * Turns a hot-video follow notice into preview text and a system-list row. The content is JSON
 * mapped to VideoFollowNotice. The poster's name comes first from the local friend record,
 * otherwise from the notice, and fills a fixed sentence saying someone you follow posted a short
 * video. Every notice of this kind reports the same fixed pseudo-source for the list.
 */
package com.galdeza.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.bean.json.VideoFollowNotice;
import com.galdeza.ichat.db.FriendDBManager;

import java.util.HashMap;

public class HotVideoFollowNoticeMessageParser extends MessageParser {

    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {
    }

    @Override
    public String decodeContentToString(BaseMessage message) {
        VideoFollowNotice videoFollowNotice=JSONObject.parseObject(message.getContent(),VideoFollowNotice.class);
        Friend friend= FriendDBManager.getManager().queryFriendByUserId(videoFollowNotice.getUserId());
        // Example: if the userId matches a friend, that friend's local name is used, otherwise the
        // name carried in the notice.
        String name=friend!=null?friend.getName():videoFollowNotice.getName();
        return "您关注的"+name+"发了一段小视频";
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
        // Repeats the parse, lookup and sentence of decodeContentToString; the two must be changed
        // together to keep the preview and row text equal.
        VideoFollowNotice videoFollowNotice=JSONObject.parseObject(message.getContent(),VideoFollowNotice.class);
        Friend friend= FriendDBManager.getManager().queryFriendByUserId(videoFollowNotice.getUserId());
        String name=friend!=null?friend.getName():videoFollowNotice.getName();
        holder.content.setText("您关注的"+name+"发了一段小视频");
        holder.content.setVisibility(View.VISIBLE);
        // Hides the request name, message, result and action views that the friend-request parser
        // shows, and makes the content and type label visible.
        holder.requestMsg.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);
        holder.result_show.setVisibility(View.GONE);
        holder.handleButton.setVisibility(View.GONE);
        // The avatar comes from the notice's icon field, not from the friend record.
        holder.headImageView.loadHeadPhoto(videoFollowNotice.getIcon());
        holder.textMsgType.setText("关注热门视频通知");
        holder.textMsgType.setVisibility(View.VISIBLE);
    }

    @Override
    public MessageItemSource decodeMessageSource(BaseMessage message) {
        // A new source object is made on each call; all of them report the same name, id and icon.
        return new HotVideoFollowNoticeMsg();
    }

    /**
     * Fixed list source shared by every follow notice. The constant id "-100001" puts all such
     * notices under one identity.
     */
    public class HotVideoFollowNoticeMsg implements MessageItemSource{

        @Override
        public String getWebIcon() {
            // Returns no web icon; the drawable from getDefaultIconRID is the only image this
            // source provides.
            return null;
        }

        @Override
        public String getName() {
            return "关注热门视频通知";
        }

        @Override
        public String getId() {
            return "-100001";
        }

        @Override
        public int getDefaultIconRID() {
            return R.drawable.icon_video_follow_notice;
        }
    }
}
