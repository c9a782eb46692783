/*
 * Resends stored temporary messages: queries every TempMessage from TempMessageDBManager and
 * starts one MsgHttpRequest per record, using its key id and content.
 */
package com.galdeza.ichat.network;

import com.galdeza.ichat.bean.TempMessage;
import com.galdeza.ichat.db.TempMessageDBManager;

import java.util.List;

/**
 * 临时数据处理类
 * */
public class TempMessageHandler {

    public static void handler() {
        List<TempMessage> datas = TempMessageDBManager.getManager().queryList();
        for (TempMessage msg : datas) {
            // 使用Http请求发送临时数据
            new MsgHttpRequest(msg.getKeyId(), msg.getContent()).execute();
        }
    }
}
