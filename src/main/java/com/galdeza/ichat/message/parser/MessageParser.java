/*
 * Base type for per-type message parsers. Each subclass turns a stored message into preview text,
 * fills a system-list row, and writes outgoing content as JSON. Unless overridden, the data set is
 * the content parsed as a JSON object and the source is a SystemMsg built from the message type.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.SystemMsg;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.commen.utils.F;

import java.util.HashMap;

public abstract class MessageParser {
    public abstract String decodeContentToString(BaseMessage message);

    public abstract void encodeContentToJson(HashMap<String, Object> data);

    public abstract void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder,
                                           BaseMessage message);

    public Object decodeContentToDataSet(BaseMessage message){
        // Logs the message before parsing; several subclasses override this with their own object
        // or with null.
        F.out(message);
        return JSON.parseObject(message.getContent());
    }

    public MessageItemSource decodeMessageSource(BaseMessage message) {
        return new SystemMsg(message.getType());
    }

}
