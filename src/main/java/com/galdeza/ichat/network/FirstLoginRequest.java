/*
 * Fills the local gift catalogue after login and then loads the user's own gift counts. execute
 * sends requests only for tables that are empty, the gift list and the category list. onSuccess
 * tells the replies apart by method, which matches the URL constant the request was sent to. A
 * successful gift-list reply replaces the gift table and then starts the my-gift query, so owned
 * counts are fetched here only after the catalogue was downloaded. The object answers its own
 * requests, and all three calls share apiParams.
 */
package com.galdeza.ichat.network;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.bean.GiftCategory;
import com.galdeza.ichat.bean.MyGift;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.GiftCategoryDBManager;
import com.galdeza.ichat.db.GiftDBManager;
import com.galdeza.ichat.db.GiftVersionDBManager;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取用户相关数据信息
 */
public class FirstLoginRequest extends HttpAPIRequester implements HttpAPIResponser {

    /**
     * Shared by every request this object sends: execute adds userId before the first call, and
     * onSuccess adds giftVersion before the chained call.
     */
    public HashMap<String, Object> apiParams = new HashMap<>();

    private User user;

    public FirstLoginRequest() {
        this.responser = this;
        // The user is read once, at construction; when there is none, execute sends nothing.
        this.user = UserDBManager.getManager().getCurrentUser();
    }

    public void execute() {
        if (user != null) {
            apiParams.put("userId", user.getKeyId());
            List<Gift> gifts = GiftDBManager.getManager().queryList();
            // A null list and an empty list both mean the catalogue has not been stored yet.
            if (gifts == null || gifts.isEmpty()) {
                executeBackground(null, new TypeReference<List<Gift>>() {
                }.getType(), URLConstant.GIFT_ALL_QUERY);
            }

            List<GiftCategory> categorys = GiftCategoryDBManager.getManager().queryList();
            if (categorys == null || categorys.isEmpty()) {
                executeBackground(null, new TypeReference<List<GiftCategory>>() {
                }.getType(), URLConstant.GIFT_CATEGORY_QUERY);
            }
        }
    }

    @Override
    public void onSuccess(Object datamap, List list, Page page, String returnCode, String method) {
        if (URLConstant.GIFT_CATEGORY_QUERY.equals(method)) {
            if ("200".equals(returnCode)) {
                // Clearing before inserting makes each reply replace the table instead of adding
                // to it.
                GiftCategoryDBManager.getManager().clear();
                GiftCategoryDBManager.getManager().insert(list);
            }
        } else if (URLConstant.GIFT_ALL_QUERY.equals(method)) {
            if ("200".equals(returnCode)) {
                GiftDBManager.getManager().clear();
                GiftDBManager.getManager().insert(list);

                // The version is looked up by the application's current user's phone; giftVersion
                // is added only when a version is stored for it, and otherwise the request goes
                // without it.
                String version = GiftVersionDBManager.getManager().queryVersionByPhone(GaldezaApplication.getInstance().getCurrentUser().phone);
                if (version != null) {
                    apiParams.put("giftVersion", version);
                }
                execute(null, new TypeReference<ArrayList<MyGift>>() {
                }.getType(), URLConstant.GIFT_MY_QUERY2);//第一次登陆查询我的礼物
            }
        } else if (URLConstant.GIFT_MY_QUERY2.equals(method)) {
            if ("200".equals(returnCode)) {
                // The counts are cleared even when the reply list is null, which leaves the table
                // empty.
                MyGiftDBManager.getManager().clear();
                ArrayList<MyGift> giftlist = (ArrayList) list;
                if (giftlist != null) {
                    for (MyGift gs : giftlist) {
                        MyGiftDBManager.getManager().addGiftNum(gs.getGiftId(), gs.getNum());
                    }
                }
            }
        }
    }

    @Override
    public void onFailed(Exception e, String method) {

    }

    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

    @Override
    public void onRequest(String method) {

    }
}
