/*
 * Shows plain system notices. The message content is used as is for both the preview and the row
 * text, with the system-message icon. The request name, message, result and action views are
 * hidden.
 */
package com.galdeza.ichat.message.parser;

import android.view.View;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

public class SystemMessageParser extends MessageParser {
    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {

    }

    @Override
    public String decodeContentToString(BaseMessage message) {
        return message.getContent();
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder,
            BaseMessage message) {
        holder.content.setText(message.getContent());
        holder.content.setVisibility(View.VISIBLE);
        holder.requestMsg.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);
        holder.result_show.setVisibility(View.GONE);
        holder.handleButton.setVisibility(View.GONE);
        holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
    }

    @Override
    public HashMap<String, Object> decodeContentToDataSet(BaseMessage message) {
        return null;
    }

}
