/*
 * Stores emoji a user has collected, keyed by the image string taken from a chat message, behind
 * one lazily created shared instance. saveFaceByMessage parses the message JSON and checks for an
 * existing entry by that key. If none exists, it inserts a new row and posts a
 * ChatDynamicFaceEvent(true) on the default EventBus. destory closes the shared instance and
 * clears it, so the next getManager call builds a fresh one.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.component.ChatFacePanel;
import com.galdeza.ichat.db.BaseDBManager;
import com.galdeza.ichat.util.ToastManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CollectionFaceDBManager extends BaseDBManager<CollectionFace> {
	private static volatile CollectionFaceDBManager manager = null;

	public CollectionFaceDBManager() {
		super(CollectionFace.class);
	}
	
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock stops two threads that both saw null
	 * from creating two managers.
	 */
	public static CollectionFaceDBManager getManager(){
		if(manager == null){
			synchronized (CollectionFaceDBManager.class) {
				if(manager == null){
					manager = new CollectionFaceDBManager();
				}
			}
		}
		return manager;
	}

   public void save(CollectionFace face) {
		mBeanDao.insert(face);
	}

	public List<CollectionFace> queryAll(){
		return mBeanDao.queryList();
	}
	
	public CollectionFace queryByIcon(String icon){
		return mBeanDao.get(icon);
	}
	
	public void deleteByIcon(String icon){
		mBeanDao.delete(icon);
	}
	
	public boolean isExist(String icon){
		CollectionFace face = mBeanDao.get(icon);
		return face != null;
	}
	 /**
	  * Duplicates are detected only by the image key; an existing entry just gets a toast and its
	  * stored row, including its upload flag, stays unchanged. Width and height become 0 when h or
	  * w are absent, as getIntValue returns for missing keys.
	  */
	 public void saveFaceByMessage(String msgContent){
		   JSONObject json = JSONObject.parseObject(msgContent);
			String icon = json.getString("image");
			boolean isExist = isExist(icon);
			if(isExist){
				ToastManager.getManager().show("表情已存在");
			} else {
				boolean isGif = false;
				// Any stype other than gif, including none at all, is stored as a static image.
				if(json.containsKey("stype") && json.getString("stype").equals("gif")){
					isGif = true;
				}
				CollectionFace face = new CollectionFace();
				face.setIcon(json.getString("image"));
				face.setUpLoad(true);
				// 1 = gif, 0 = static image
				face.setStype(isGif?1:0);
				face.setHeight(json.getIntValue("h"));
				face.setWidth(json.getIntValue("w"));
				getManager().save(face);
				ToastManager.getManager().show("表情保存成功");
				EventBus.getDefault().post(new ChatFacePanel.ChatDynamicFaceEvent(true));
			}
	   }
	   
		/**
		 * The flag is written as the text 1 or 0 through a raw SQL update on the collection table.
		 */
		public void updateUploadStatus(String icon,boolean isUpload){
			String sql = "update t_ichat_collectionFace set isUpLoad = ? where icon = ?";
			mBeanDao.execute(sql, new String[]{isUpload?"1":"0",icon});
		}
	   
		public static void destory(){
			if(manager != null){
				manager.close();
				manager = null;
			}
		}
}
