/*
 * Refreshes the current user's owned gift counts from the server. execute sends the my-gift query
 * only when a current user was found at construction. getRequestParams adds userId and the stored
 * gift version. onSuccess replaces the local counts with those in the reply.
 */
package com.galdeza.ichat.network;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.MyGift;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.GiftVersionDBManager;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的礼物查询
 */
public class MyGiftRequest extends HttpAPIRequester implements HttpAPIResponser {
    public HashMap<String, Object> apiParams = new HashMap<>();
    private User user;

    public MyGiftRequest() {
        this.responser = this;
        this.user = UserDBManager.getManager().getCurrentUser();
    }

    public void execute() {
        if (user != null) {
            execute(null, new TypeReference<ArrayList<MyGift>>() {
            }.getType(), URLConstant.GIFT_MY_QUERY2);//查询我的礼物
        }
    }

    @Override
    public void onSuccess(Object datamap, List list, Page page, String returnCode, String method) {

        if (URLConstant.GIFT_MY_QUERY2.equals(method)) {
            if ("200".equals(returnCode)) {

                // The table is emptied first and then each item's number is added by gift id, so
                // no earlier counts remain; for items (giftId 5, num 2) and (giftId 7, num 1), two
                // addGiftNum calls follow.
                MyGiftDBManager.getManager().clear();

                ArrayList<MyGift> ls = (ArrayList) list;
                for (MyGift gs : ls) {
                    MyGiftDBManager.getManager().addGiftNum(gs.getGiftId(), gs.getNum());
                }
            }
        }
    }

    @Override
    public void onFailed(Exception e, String method) {

    }

    @Override
    public Map<String, Object> getRequestParams() {
        // giftVersion is sent only when one is stored for the user's phone; otherwise the map
        // keeps whatever it already held.
        String version = GiftVersionDBManager.getManager().queryVersionByPhone(user.phone);
        if (version != null) {
            apiParams.put("giftVersion", version);
        }

        if (user != null) {
            apiParams.put("userId", user.getKeyId());
        }
        return apiParams;
    }

    @Override
    public void onRequest(String method) {

    }
}
