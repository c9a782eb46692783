/*
 * Sends a chat message to the CIM server, first uploading any attached voice, image or file when
 * the message type calls for it. execute converts the held message into a MESSAGE_SEND MsgBody and
 * sends it straight away. fileUpload instead reads the attachment paths from the message's JSON
 * content and hands them to a FileUploadHandler, with this object as its callback. The send then
 * happens later, in uploadComplete. A failed upload does not send anything; it is reported as a
 * SENT_FAILED broadcast carrying the message body.
 */
package com.galdeza.ichat.network;

import android.content.Context;
import android.content.Intent;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.SetterExclusionStrategy;

/**
 * 发送信息处理类
 * @see FileUploadHandler
 * @see CIMMessageSendHandler
 *
 */
public class SendMessageHandler implements FileUploadHandler.OnMsgFileUploadCallBack {

    Context context;
    BaseMessage message;

    public SendMessageHandler(Context context, BaseMessage message) {
        this.context = context;
        this.message = message;
    }

    public void execute() {
        MsgBody body = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
        CIMMessageSendHandler.getInstance(context).sendMessage(body);
    }

    /** 判断是否需要先上传文件 */
    public boolean isNeedUploadFile(BaseMessage message) {
        // Types "0" and "4" are sent without an upload. Every other type returns true, including
        // unknown ones, even though fileUpload only acts on "1", "2" and "3". This checks the
        // argument, not the held message.
        return !message.getMsgType().equals("0") && !message.getMsgType().equals(
                "4");
    }

    /** 先上传文件 */
    public void fileUpload() {
        if (message.getMsgType().equals("2")) {
            ChatMessageItem.MsgItemVoice item = new Gson().fromJson(message.getContent(),
                                                                    ChatMessageItem.MsgItemVoice.class);
            FileUploadHandler fileUploadHandler = new FileUploadHandler(SendMessageHandler.this, 1);
            fileUploadHandler.uploadCacheDirFile(item.filePath);
        } else if (message.getMsgType().equals("1")) {
            ChatMessageItem.MsgItemImage item = new Gson().fromJson(message.getContent(),
                                                                    ChatMessageItem.MsgItemImage.class);
            FileUploadHandler imageFileUploadHandler = new FileUploadHandler(SendMessageHandler.this, 1);
            // The thumbnail and the full image are both queued on the same handler.
            imageFileUploadHandler.uploadImageFile(item.thumbnail);
            imageFileUploadHandler.uploadImageFile(item.image);
        } else if (message.getMsgType().equals("3")) {
            ChatMessageItem.MsgItemFile item = new Gson().fromJson(message.getContent(),
                                                                   ChatMessageItem.MsgItemFile.class);
            FileUploadHandler fileUploadHandler = new FileUploadHandler(SendMessageHandler.this, 1);
            // Passes both filePath and fileLocalPath from the parsed content.
            fileUploadHandler.uploadFile(item.filePath, item.fileLocalPath);
        }
    }

    /**
     * 文件上传完成回调
     */
    @Override
    public void uploadComplete() {
        // File messages are re-serialized before sending, using a Gson exclusion strategy built
        // from the field name fileLocalPath, so the content that goes out is shaped by that
        // strategy. Other types are sent with their content unchanged.
        if (message.getMsgType().equals("3")) {
            ChatMessageItem.MsgItemFile item = new Gson().fromJson(message.getContent(),ChatMessageItem.MsgItemFile.class);
            String[] property = { "fileLocalPath" };
            ExclusionStrategy strategy = new SetterExclusionStrategy(property);
            Gson gson = new GsonBuilder().setExclusionStrategies(strategy).create();
            message.setContent(gson.toJson(item));
            MsgBody body = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
            CIMMessageSendHandler.getInstance(context).sendMessage(body);
        } else {
            MsgBody body = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
            CIMMessageSendHandler.getInstance(context).sendMessage(body);
        }
    }

    /**
     * 文件上传失败回调
     */
    @Override
    public void uploadFailed(Exception e) {
        // Instead of sending, broadcasts SENT_FAILED with two extras: a new exception holding a
        // fixed message, and the MsgBody that would have been sent, so receivers can tell which
        // message failed.
        Intent in = new Intent();
        in.setAction("com.galdeza.cim.SENT_FAILED");
        in.putExtra("exception", new Exception("message file upload failed"));
        in.putExtra("msgBody", MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message));
        context.sendBroadcast(in);
    }
}
