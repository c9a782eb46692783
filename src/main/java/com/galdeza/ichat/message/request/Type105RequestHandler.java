/*
 * Shows an invitation from another user to join a group, and lets the current user accept it
 * through the same group-member-add endpoint that join requests use. The inviter's sourceName and
 * sourceAccount and the group's id, name and founder all come straight from the JSON in
 * message.content. On a "200" reply the invitation is marked agreed, the group is written to the
 * local group table and the screen closes. onRequest shows a progress dialog that both onSuccess
 * and onFailed hide.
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
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;

import java.util.List;
import java.util.Map;

/**
 * 群邀请
 */
public class Type105RequestHandler extends RequestHandler implements HttpAPIResponser {

    public Type105RequestHandler() {
        requester = new HttpAPIRequester(this);
    }

    @Override
    public CharSequence getMessage() {
        JSONObject json = JSON.parseObject(message.content);
        StringBuffer sb = new StringBuffer();
        // Unlike a join request, the group name is read from the message itself, because the group
        // is not looked up locally here.
        sb.append(json.getString("sourceName")).append(" ").append("邀请您加入群(" + json.getString("targetGroupName") + ")");
        SpannableString ss = new SpannableString(sb.toString());
        // Only the first sourceName.length() characters, the inviter's name, get the colour and
        // the bold italic style; the phrase and the group name after it stay plain.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3C568B")), 0, json.getString("sourceName").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, json.getString("sourceName").length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public String getTitle() {
        return "邀请入群";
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
        requester.execute(new TypeReference<JSONObject>() {
        }.getType(), null, URLConstant.GROUPMEMBER_ADD_URL);
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }

    @Override
    public void onSuccess(Object datamap, List<?> list, Page page, String returnCode, String method) {
        context.hideProgressDialog();
        // Any code other than "200" only hides the dialog; nothing is saved and the screen stays
        // open.
        if ("200".equals(returnCode)) {
            JSONObject json = JSON.parseObject(message.content);
            // Marks the inviter's messages of this type as agreed before the group is saved
            // locally.
            MessageDBManager.getManager().batchModifyAgree(json.getString("sourceAccount"), message.type);
            context.showToask("处理成功!");

            saveGroup(json);
            context.finish();
        }
    }

    /**
     * Stores a local record of the joined group, with its id, its name and its founder as leader,
     * all read from the invitation, so it can later be found by id in the group table.
     */
    private void saveGroup(JSONObject json){
        Group m = new Group();
        m.setKeyId(json.getString("targetGroupId"));
        m.setName(json.getString("targetGroupName"));
        m.setGroupleaderId(json.getString("targetGroupFounder"));
        GroupDBManager.getManager().saveGroup(m);
    }

    @Override
    public void onFailed(Exception e, String method) {
        context.hideProgressDialog();
        context.showToask("处理失败，请重试!");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        JSONObject json = JSON.parseObject(message.content);
        apiParams.put("groupId", json.getString("targetGroupId"));// 群ID
        // Unlike the join request, this sends type 106 and identifies the member by the current
        // user's keyId and account, because the person accepting is the one joining.
        apiParams.put("type", CIMConstant.MsgOperType.TYPE_106);
        apiParams.put("userId", this.self.keyId);
        apiParams.put("account", this.self.account);
        return apiParams;
    }

    @Override
    public void onRequest(String method) {
        context.showProgressDialog("正在处理,请稍后......");
    }
}
