/*
 * Fallback parser that shows any message as a placeholder row. The row gets a fixed sample title
 * and type label, the system-message icon, and a fixed notice saying this version can't show the
 * message and asking the user to upgrade.
 */
package com.galdeza.ichat.message.parser;

import android.content.Context;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

public class DefaultMessageParser extends MessageParser {
    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {

    }
    private Context context;

    @Override
    public String decodeContentToString(BaseMessage message) {
        return "此版本暂不支持这条消息,请升级版本";
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder,
            BaseMessage message) {
        context = holder.content.getContext();
        holder.name.setText("示例聊天");
        holder.textMsgType.setText("示例聊天");
        holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
        // Reuses decodeContentToString, so the row text and the preview show the same upgrade
        // notice.
        holder.content.setText(decodeContentToString(message));
    }

}
