/*
 * Shows a request from another user to join one of the current user's groups, and lets the user
 * approve it through the group-member-add endpoint. Each method parses the JSON in message.content
 * again and reads sourceName, sourceAccount, sourceId, targetGroupId and requestMsg from it.
 * getMessage and onSuccess also look the group up in the local group table by targetGroupId. The
 * handler passes itself to its HttpAPIRequester as responser, so getRequestParams supplies the
 * data for the approval call. onRequest shows a progress dialog that both onSuccess and onFailed
 * hide.
 */
package com.galdeza.ichat.message.request;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入群申请
 */
public class Type102RequestHandler extends RequestHandler implements HttpAPIResponser {


    public Type102RequestHandler() {
        requester = new HttpAPIRequester(this);
    }

    @Override
    public CharSequence getMessage() {
        JSONObject json = JSON.parseObject(message.content);
        StringBuffer sb = new StringBuffer();
        Group group = GroupDBManager.getManager().queryGroup(json.getString("targetGroupId"));
        // The text is the applicant's name, a space, then the request wording with the group's
        // name in parentheses; the name comes from the local group table, not from the message.
        sb.append(json.getString("sourceName")).append(" ").append("请求加入您的群(" + group.getName() + ")");
        SpannableString ss = new SpannableString(sb.toString());
        // Both spans run from index 0 to the length of sourceName, so only the name is coloured
        // and set in bold italic; for sourceName "Ann" they cover the first three characters and
        // leave the rest plain.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3C568B")), 0, json.getString("sourceName").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, json.getString("sourceName").length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public String getTitle() {
        return "入群申请";
    }

    @Override
    public MessageItemSource decodeMessageSource() {
        JSONObject json = JSON.parseObject(message.content);
        Friend msource = new Friend();
        msource.account = json.getString("sourceAccount");
        msource.name = json.getString("sourceName");
        return msource;
    }

    @Override
    public void handleRefuse() {

    }

    @Override
    public void handleIgnore() {

    }

    public void handleAgree() {
        // Approval is one call to the member-add URL; the group and applicant ids are supplied by
        // getRequestParams, and the result comes back through onSuccess or onFailed.
        requester.execute(new TypeReference<JSONObject>() {
        }.getType(), null, URLConstant.GROUPMEMBER_ADD_URL);
    }

    @Override
    public CharSequence getDescription() {
        JSONObject json = JSON.parseObject(message.content);
        // The applicant's own note follows a fixed label meaning verification message.
        return "验证消息：" + json.getString("requestMsg");
    }

    @Override
    public void onSuccess(Object datamap, List<?> list, Page page, String returnCode, String method) {
        context.hideProgressDialog();
        // Only a return code of "200" counts as approval; any other code just hides the dialog and
        // leaves the screen open, with no toast.
        if ("200".equals(returnCode)) {
            JSONObject json = JSON.parseObject(message.content);
            // Marks this applicant's messages of this message type as agreed in the local message
            // table.
            MessageDBManager.getManager().batchModifyAgree(json.getString("sourceAccount"), message.type);
            context.showToask("处理成功!");

            // Builds a type 103 message addressed to the applicant, and hands the parser a map
            // holding the current user, this message and the group.
            Message re = new Message();
            re.receiverId = json.getString("sourceAccount");
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("user", self);
            data.put("message", re);
            Group group = GroupDBManager.getManager().queryGroup(json.getString("targetGroupId"));
            data.put("group", group);
            // The parser is looked up by re.type, so the type has to be set before the encoding
            // step.
            re.type = CIMConstant.MsgOperType.TYPE_103;

            MessageParserFactory.getFactory().getMessageParser(re.type).encodeContentToJson(data);
            // Empties the shared parameter map that getRequestParams filled for the approval call.
            apiParams.clear();
            HashMap<String, Object> d = new HashMap<String, Object>();
            d.put("content", re.content);
            d.put("senderId", "1");
            d.put("receiverId", re.receiverId);
            d.put("type", re.type);

            // The screen closes only after a successful approval.
            context.finish();
        }
    }

    @Override
    public void onFailed(Exception e, String method) {
        context.hideProgressDialog();
        context.showToask("处理失败，请重试!");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        JSONObject json = JSON.parseObject(message.content);
        // userId is the applicant's sourceId, not the current user's id, because the member being
        // added is the one who asked to join.
        apiParams.put("type", CIMConstant.MsgOperType.TYPE_103);
        apiParams.put("groupId", json.getString("targetGroupId"));// 群ID
        apiParams.put("userId", json.getString("sourceId"));// 申请加群用户ID
        return apiParams;
    }

    @Override
    public void onRequest(String method) {
        context.showProgressDialog("正在处理,请稍后......");
    }
}
