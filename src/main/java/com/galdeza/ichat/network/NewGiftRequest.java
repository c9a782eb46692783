/*
 * Updates the locally stored gift list in the background: it sends the newest stored update time,
 * when there is one, and inserts the gift list the server returns. The type passed to
 * executeBackground makes the top-level dataList arrive as ArrayList<NewGiftBean> in onSuccess's
 * list argument.
 */
package com.galdeza.ichat.network;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.NewGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGiftRequest extends HttpAPIRequester implements HttpAPIResponser{
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	
	private User user;

	/**当前客户端礼物列表版本号*/
	private int  currentGiftVersion=-1;

	public NewGiftRequest(){
		user = UserDBManager.getManager().getCurrentUser();
	}
	
	public void execute() {
		if (user != null) {
			long maxTime=0;
			// A failing query is ignored and treated as no stored time, so updateTime is not
			// added.
			try {
				maxTime=NewGiftDBManager.getManager().queryMaxTime();
			} catch (Exception e) {
			}
			if(maxTime>0){
				apiParams.put("updateTime", maxTime);
			}
			executeBackground(null, new TypeReference<ArrayList<NewGiftBean>>(){}.getType(), URLConstant.NEWGIFT_LISTBYVERSION, this);
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
	
	@Override
	public void onSuccess(Object data, List list, Page page, String code, String url) {
		if ("200".equals(code) && URLConstant.NEWGIFT_LISTBYVERSION.equals(url)){//更新保存
			//保存数据
			if(list != null && !list.isEmpty()){
				NewGiftDBManager.getManager().insert(list); 
			}
		}
	}
	
	@Override
	public void onFailed(Exception e, String url) {
		
	}

	@Override
	public void onRequest(String url) {
		
	}

}
