/*
 * Handles friend-request-accepted messages. Decoding reads the accepting user's keyId, account,
 * friendGroupId, icon and name from the content JSON into a new Friend. The row uses that Friend
 * for its name and icon, and the preview text names that user. Encoding writes the target user's
 * account and name into the outgoing message's content.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

public class Type101MessageParser extends MessageParser {
    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {
        // Expects a User under "user" and a Message under "message" in data; the Message's content
        // is replaced.
        HashMap<String, String> contentData = new HashMap<String, String>();
        contentData.put("targetAccount", ((User) data.get("user")).account);
        contentData.put("targetName", ((User) data.get("user")).name);
        ((Message) data.get("message")).content = JSON
                .toJSONString(contentData);
    }

    @Override
    public String decodeContentToString(BaseMessage message) {
        StringBuffer sb = new StringBuffer();
        JSONObject jsonObject = JSON.parseObject(message.getContent());
        // Example: {"name":"Tom"} gives "Tom已经同意您的好友请求!".
        sb.append(jsonObject.getString("name")).append("已经同意您的好友请求!");
        return sb.toString();
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder,
                                  BaseMessage message) {
        Friend target = (Friend) decodeContentToDataSet(message);
        // The content text is set twice; the later call replaces this raw JSON with the decoded
        // sentence.
        holder.content.setText(message.getContent());
        holder.name.setText(target.name);
        holder.headImageView.load(Constant.BuildIconUrl.getIconUrl(target
                .getWebIcon()), target.getDefaultIconRID());
        holder.content.setText(decodeContentToString(message));
    }

    @Override
    public Object decodeContentToDataSet(BaseMessage message) {
        // The Friend is built from the content alone and not stored; fields missing from the JSON
        // stay null.
        Friend targetUser = new Friend();
        JSONObject json = JSON.parseObject(message.getContent());
        targetUser.keyId = json.getString("keyId");
        targetUser.account = json.getString("account");
        targetUser.friendGroupId = json.getString("friendGroupId");
        targetUser.icon = json.getString("icon");
        targetUser.name = json.getString("name");
        return targetUser;
    }

}
