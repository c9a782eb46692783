/*
 * Handles friend-request messages. encodeContentToJson writes the sender's id, account, name and
 * optional request note into the outgoing message as JSON, and decodeContentToString and
 * displayInItemView read that JSON back. The row shows an action button while the content has no
 * handle result, and a colored status text once it does. The button passes the message to the
 * hosting SystemMessageActivity.
 */
package com.galdeza.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.SystemMsg;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.chat.SystemMessageActivity;

import java.util.HashMap;

public class Type100MessageParser extends MessageParser {
    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {
        // Expects data to hold a User under "user" and a Message under "message"; the Message's
        // content field is overwritten with the JSON.
        HashMap<String, String> contentData = new HashMap<String, String>();
        contentData.put("userId", ((User) data.get("user")).keyId);
        contentData.put("userAccount", ((User) data.get("user")).account);
        contentData.put("userName", ((User) data.get("user")).name);
        // A missing requestMsg leaves the key out.
        if (data.get("requestMsg") != null) {
            // String.valueOf stores the note as text whatever object type was passed.
            contentData.put("requestMsg", String.valueOf(data.get("requestMsg")));
        }
        ((Message) data.get("message")).content = JSON
                .toJSONString(contentData);
    }

    @Override
    public String decodeContentToString(BaseMessage message) {
        // Example: {"userName":"Tom","requestMsg":"hi"} gives "Tom请求加你好友   验证消息:hi"; without
        // requestMsg, nothing follows the request sentence.
        StringBuffer sb = new StringBuffer();
        JSONObject jsonObject = JSON.parseObject(message.getContent());
        sb.append(jsonObject.getString("userName"))
                .append("请求加你好友")
                .append(jsonObject.getString("requestMsg") == null ? ""
                        : ("   验证消息:" + jsonObject.getString("requestMsg")));
        return sb.toString();
    }

    @Override
    public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
            final BaseMessage message) {
        holder.content.setVisibility(View.GONE);
        JSONObject jsonObject = JSON.parseObject(message.getContent());
        // The handle result lives in the same content JSON under SystemMsg.HANDLE_RESULT; null
        // means the request is still pending.
        String status = jsonObject.getString(SystemMsg.HANDLE_RESULT);
        holder.requestMsg.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.result_show.setVisibility(View.VISIBLE);
        holder.requestMsg.setText(jsonObject.getString("requestMsg"));
        holder.name.setText(jsonObject.getString("userName"));
        // Hidden first and shown again only in the pending branch, so handled requests never show
        // the button.
        holder.handleButton.setVisibility(View.GONE);
        if (status == null) {
            holder.handleButton.setVisibility(View.VISIBLE);
            holder.handleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ((SystemMessageActivity) holder.content.getContext())
                            .onHandleButtonClick(message);
                }
            });
            holder.result_show.setVisibility(View.GONE);
        } else {
            // A status other than these three keeps result_show visible without setting its text
            // or color here.
            if (status.equals(SystemMsg.RESULT_AGREE)) {
                holder.result_show.setText("已同意");
                holder.result_show.setTextColor(GaldezaApplication.getInstance()
                        .getResources().getColor(R.color.green));
            } else if (status.equals(SystemMsg.RESULT_IGNORE)) {
                holder.result_show.setText("已忽略");
                holder.result_show.setTextColor(GaldezaApplication.getInstance()
                        .getResources().getColor(R.color.gray));
            } else if (status.equals(SystemMsg.RESULT_REFUSE)) {
                holder.result_show.setTextColor(GaldezaApplication
                        .getInstance().getResources().getColor(R.color.red));
                holder.result_show.setText("已拒绝");
            }
        }
        // The icon path comes from a userIcon key, with icon_normal as the fallback drawable.
        holder.headImageView.load(Constant.BuildIconUrl.getUserIconUrl(jsonObject
                .getString("userIcon")), R.drawable.icon_normal);
    }

    @Override
    public HashMap<String, Object> decodeContentToDataSet(BaseMessage message) {
        return null;
    }

}
