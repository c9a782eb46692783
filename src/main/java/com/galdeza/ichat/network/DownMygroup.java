/*
 * Downloads details of groups queued in the NeedUpdateGroup table, one batch per request, through
 * a single shared instance. start2Download reads the whole queue and builds a groupIds string of
 * keyId|updateTime pairs. It sends that string unless a request is already in flight, which
 * mIsDownloading tracks. onSuccess parses each returned group and its members into the database
 * and posts a GroupChatEvent when GaldezaApplication.mGroupReadend is set. It then removes the
 * handled queue rows, marks them in MGROUPS and calls start2Download again, so rows added
 * meanwhile are picked up.
 */
package com.galdeza.ichat.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.NeedUpdateGroup;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.NeedUpdateGroupDBManager;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownMygroup extends HttpAPIRequester implements HttpAPIResponser {

	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	private User user; 
	/**
	 * Comma-separated keyId|updateTime pairs sent as the request parameter; for example, two rows
	 * give "a|100,b|200".
	 */
	private String groupIds = "";

	/** 标志;是否正在下载 **/
	private boolean mIsDownloading = false;
	private String ids = "";
	// 下载一个群加一个
	ArrayList<String> mIds = new ArrayList<String>();

	private static DownMygroup mygroup;

	/**
	 * Returns the same instance as getInstance_2(), typed as the base class.
	 */
	public static HttpAPIRequester getInstance() {
		return getInstance_2();
	}

	private DownMygroup() {

	}

	public static DownMygroup getInstance_2() {
		if (mygroup == null) {
			mygroup = new DownMygroup();
		}
		return mygroup;
	}
	public void start2Download () {
		user = GaldezaApplication.getInstance().getCurrentUser();

		F.e("进入群资料下载......mIsDownloading："+mIsDownloading);
		if (!mIsDownloading) {
			ArrayList<NeedUpdateGroup> ngs = NeedUpdateGroupDBManager.getManager().queryList();
			groupIds = "";
			ids = "";
			F.e("进入群资料下载......ngs："+ngs);
			// An empty queue ends the chain of start2Download calls from onSuccess.
			if (ngs == null || ngs.isEmpty()) {
				mIsDownloading = false;
			} else {
				for (NeedUpdateGroup g : ngs) {
					// mIds collects the keyIds whose queue rows are deleted after a successful
					// response.
					mIds.add(g.keyId);
					String t = g.keyId + "|" + g.getUpdateTime();
					if (groupIds.equals("")) {
						groupIds = t;
					} else {
						groupIds += "," + t;
					}
					if (ids.equals("")) {
						ids = g.getKeyId();
					} else {
						ids += "," + g.getKeyId();
					}

				}
				if (!groupIds.equals("")) {
					mIsDownloading = true;
					execute();
				}
			}
		}
	}

	private void execute() {
		apiParams.clear();
		apiParams.put("userId", user.keyId);
		apiParams.put("groupIds", groupIds);
		F.e("群资料下载......................................群id:"+groupIds);
		execute(URLConstant.GROUP_QUERYGROUPINFOBYID, this);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if (url.equals(URLConstant.GROUP_QUERYGROUPINFOBYID)) {
			// Cleared before parsing so the start2Download call at the end can send the next
			// batch.
			mIsDownloading = false;
			if (code.equals("200")) {
				PreferencesUtils.putBooleanToSPMap(GaldezaApplication.getInstance(), "UpdateGroup", true);
				String jStr = (String) data;
				if (StringUtils.isNotEmpty(jStr)) {
					try{
						JSONObject json = JSON.parseObject(jStr);
						if (json.containsKey("dataList")) {
							JSONArray arr = json.getJSONArray("dataList");
							for (int i = 0; i < arr.size(); i++) {
								JSONObject ob = arr.getJSONObject(i);
								Group g = new Group();
								if (ob.containsKey("keyId")) {
									g.setKeyId(ob.getString("keyId"));
								}
								if (ob.containsKey("name")) {
									g.setName(ob.getString("name"));
								}
								if (ob.containsKey("icon")) {
									g.setIcon(ob.getString("icon"));
								}
								// The member whose role is "0" can replace this leader id below.
								if (ob.containsKey("GroupleaderId")) {
									g.setGroupleaderId(ob.getString("GroupleaderId"));
								}
								if (ob.containsKey("updateTime")) {
									g.setUpdateTime(ob.getLongValue("updateTime"));
								}
								if (ob.containsKey("max")) {
									g.setMax(ob.getInteger("max"));
								}
								if (ob.containsKey("issave")) {
									g.setIssave(ob.getString("issave"));
								}
								if (ob.containsKey("mute")) {
									g.setMute(ob.getString("mute"));
								}
								if (ob.containsKey("status")) {
									g.setStatus(ob.getString("status"));
								}
								if (ob.containsKey("memberList")) {
									JSONArray js = arr.getJSONObject(i).getJSONArray("memberList");
									ArrayList<GroupMember> ms = new ArrayList<GroupMember>();
									String kid = arr.getJSONObject(i).getString("keyId");
									String leaderid = null;
									// Each member is tied to the group by the group's keyId. For
									// example, a member with role "0" in group g1 makes its userId
									// the leader of g1, and the last such member wins.
									for (int j = 0; j < js.size(); j++) {
										JSONObject job = js.getJSONObject(j);
										GroupMember gm = new GroupMember();
										gm.setAlias(job.getString("alias"));
										gm.setGroupId(kid);
										gm.setIcon(job.getString("icon"));
										gm.setRole(job.getString("role"));
										gm.setStatus(job.getString("status"));
										gm.setUserId(job.getString("userId"));
										gm.setUpdateTime(job.getLongValue("joinTime"));
										if (gm.getRole() != null
												&& gm.getRole().equals("0"))
											leaderid = gm.getUserId();
										ms.add(gm);
									}
									GroupMemberDBManager.getManager()
											.saveNewMembers(ms);
									if (leaderid != null) {
										g.setGroupleaderId(leaderid);
									}
									F.e("======================>>>>>>>>>>>>>>>>>>>>>>>>"+ms);
								}
								GroupDBManager.getManager().updateGroup(g);
								if ( GaldezaApplication.mGroupReadend) {
									GroupChatEvent event = new GroupChatEvent(g.getId());
									event.setGroupDataChanged(true);
									event.setGroupMemberChanged(true);
									event.setGroupMessageChanged(true);
										EventBus.getDefault().post(event);
								}									

							}
						}
					} catch (Exception e) {
						// Queue rows are kept, so a later start2Download() call sends them again.
						F.e("群资料解析失败：" + e);
						// The automatic follow-up call is skipped, so the chain of batches stops
						// until start2Download is called from elsewhere.
						mIds.clear();
						return;
					}
				}
			}
			// 将记录删除表
			NeedUpdateGroupDBManager.getManager().deleteByIds(mIds);
			for (int i = 0; i < mIds.size(); i++) {
				GaldezaApplication.MGROUPS.put(mIds.get(i), true);
			}
			mIds.clear();
			// Each success pulls the next snapshot of the queue until it is empty.
			start2Download();
			return;
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Queue rows stay in place, so the next start2Download call retries them.
		mIsDownloading = false;

	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the map filled by execute(), which clears it first so no old keys remain.
		return apiParams;
	}

}
