/*
 * Builds preview text and the list source for messages from users who are not friends. The content
 * may be a JSON wrapper with content and name keys. In that case the preview labels the inner
 * content by the message type; otherwise the whole content is labeled. The source is the stored
 * stranger record, or one built from the content's name and icon.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.db.StrangerDBManager;

import java.util.HashMap;

public class StrangerMessageParser extends MessageParser {
    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {
    }

    @Override
    public String decodeContentToString(BaseMessage message) {
        return getPreviewText(message);
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
    }

    @Override
    public MessageItemSource decodeMessageSource(BaseMessage message) {
        // The receiver stores the stranger (name and icon from the message body) before this
        // runs; only a message without one carries them in a JSON content. The stranger's key
        // is the message's user id.
        Stranger stored = StrangerDBManager.getManager().queryByUserId(message.getUserId());
        if (stored != null)
            return stored;
        // The stranger built here is not saved, so each call without a stored record parses the
        // content again.
        JSONObject json = JSONObject.parseObject(message.getContent());
        Stranger stranger = new Stranger();
        stranger.setKeyId(message.getUserId());
        stranger.setName(json.getString("name"));
        stranger.setIcon(json.getString("icon"));
        return stranger;
    }

    /**
     * Both keys must be present to unwrap. For example, type "0" with {"name":"Bo","content":"hi"}
     * gives "hi", while type "1" gives the image label whatever the inner content is.
     */
    public String getPreviewText(BaseMessage message) {
        String result;
        try {
            JSONObject jsonObject = JSON.parseObject(message.getContent());
            if (jsonObject.containsKey("content") && jsonObject.containsKey("name")) {
                result = MessageParserFactory.getPreviewText(message.getMsgType(), jsonObject.getString("content"));
            } else {
                result = MessageParserFactory.getPreviewText(message);
            }
        } catch (Exception e) {
            result = MessageParserFactory.getPreviewText(message);
        }

        return result;
    }

}
