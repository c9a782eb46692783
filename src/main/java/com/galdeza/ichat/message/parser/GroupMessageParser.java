/*
 * Builds preview text and the list source for group chat messages. A message flagged as sent has
 * JSON content holding the sender's userId, userName and the inner content. Its preview is
 * prefixed with the sender's name, taken first from the local friend record. The list source is
 * the group found by the message's user id.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;

import java.util.HashMap;

public class GroupMessageParser extends MessageParser {
    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {
    }

    @Override
    public String decodeContentToString(BaseMessage message) {
        String userIdMsg = "";
        if (message.isSend()) {
            JSONObject jsonObject = JSON.parseObject(message.getContent());
            // The friend lookup wins over the userName in the JSON, so a friend's local name
            // replaces the name the message carried.
            Friend friend = FriendDBManager.getManager().queryFriendByUserId(
                    jsonObject.getString("userId"));
            if (friend == null) {
                userIdMsg = jsonObject.getString("userName")+ "：";
            } else {
                userIdMsg = friend.getName() + "：";
            }
            // Changes the caller's message in place: after this call its content is the inner
            // text, not the JSON wrapper.
            message.setContent(jsonObject.getString("content"));
        }
        // Example: a sent type "0" message from a friend named Tom with inner content "hi" gives
        // "Tom：hi". A message not flagged as sent gets no prefix and is labeled as it stands.
        return userIdMsg + MessageParserFactory.getPreviewText(message);
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
    }

    @Override
    public MessageItemSource decodeMessageSource(BaseMessage message) {
        F.e("消息进入解析时间=============="+System.currentTimeMillis());
        // Logs a timestamp, then treats the message's userId as the group id; the query's result
        // is returned as is.
        return GroupDBManager.getManager().queryGroup(message.getUserId());
    }

    @Override
    public HashMap<String, Object> decodeContentToDataSet(BaseMessage message) {
        // Replaces the base JSON parse with null, so callers get no data set for group messages.
        return null;
    }

}
