/*
 * Reads and writes cached VideoInfo rows and fills each item's icon and name, and on reads its
 * sex, from the Friend record found by userId. The page queries join the video table with the hot,
 * nearby or focus id table on _id = objectId, so they list only videos whose ids were saved there.
 * A SQLException in those queries gives an empty list. Writes go through the inherited mBeanDao,
 * either as whole-object updates or as raw SQL with bound arguments.
 */
package com.galdeza.ichat.ui.video;

import android.database.DatabaseUtils;
import android.database.SQLException;

import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.db.BaseDBManager;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoInfoDBManager extends BaseDBManager<VideoInfo> {
	static VideoInfoDBManager manager;

	private VideoInfoDBManager() {
		super(VideoInfo.class);
	}

	public static VideoInfoDBManager getManager() {
		if (manager == null) {
			manager = new VideoInfoDBManager();
		}
		return manager;
	}

	/**
	 * Upserts each item: a row with the same _id is updated, otherwise a new row is inserted. In
	 * both branches a friend's non-empty remark wins over the friend's name. With no friend row,
	 * the item keeps its own icon and name.
	 */
	public void insert(List<VideoInfo> list) {
		for (VideoInfo obj : list) {
			VideoInfo videoInfo = queryById(obj._id);
			if (null != videoInfo) {
				Friend friend = FriendDBManager.getManager()
						.queryFriendByUserId(obj.userId + "");
				if (null != friend) {
					obj.setIcon(friend.icon);
					if (StringUtils.isNotEmpty(friend.remark)) {
						obj.setName(friend.remark);
					} else {
						obj.setName(friend.name);
					}
				}
				mBeanDao.update(obj);
			} else {
				Friend friend = FriendDBManager.getManager()
						.queryFriendByUserId(obj.userId + "");
				if (null != friend) {
					obj.setIcon(friend.icon);
					if (StringUtils.isNotEmpty(friend.remark)) {
						obj.setName(friend.remark);
					} else {
						obj.setName(friend.name);
					}
				}
				mBeanDao.insert(obj);
			}
		}
	}

	public VideoInfo queryById(String id) {
		return mBeanDao.get(id);
	}

	public void deleteById(String id) {
		mBeanDao.delete(id);
	}

	public void updateVideoInfo(VideoInfo videoInfo) {
		mBeanDao.update(videoInfo);
	}

	/**
	 * Sets the praise flag and count on the passed object, then writes the whole object to the row
	 * whose _id equals friendCircleId.
	 */
	public void updateIsPraise(VideoInfo videoInfo, String friendCircleId,
			String isPraised, int praiseCount) {
		videoInfo.setIsPraised(isPraised);
		videoInfo.setPraiseCount(praiseCount);
		Map<String, String> where = new HashMap<String, String>();
		where.put("_id", friendCircleId);
		mBeanDao.update(videoInfo, where);
	}

	public void updateIsPlay(VideoInfo videoInfo, String friendCircleId,
			String isPlayed) {
		// Changes only the isPlayed column of the row whose _id is friendCircleId, with both
		// values bound as arguments.
		String sql = "update t_ichat_videoInfo set isPlayed = ? where _id = ?";
		String args[] = new String[] { isPlayed, friendCircleId };
		mBeanDao.execute(sql, args);
	}

	public void updateIsFocus(int userId, int isFocus) {
		// Changes focusStatus on every row by this user, so all of that user's cached videos
		// switch together; the ints are passed as strings to fit the argument array.
		String sql = "update t_ichat_videoInfo set focusStatus = ? where userId = ? ";
		String args[] = new String[] { String.valueOf(isFocus),
				String.valueOf(userId) };
		mBeanDao.execute(sql, args);
	}

	/**
	 * Writes videoInfo with the given comment count, keyed by friendCircleId as _id.
	 */
	public void updateCommentCount(VideoInfo videoInfo, String friendCircleId,
			int commentCount) {
		videoInfo.setCommentCount(commentCount);
		Map<String, String> where = new HashMap<String, String>();
		where.put("_id", friendCircleId);
		mBeanDao.update(videoInfo, where);
	}

	/***
	 * 获取关注视频列表
	 */
	public List<VideoInfo> queryByIsFocusUserId(String userId) {
		try {
			Map<String, String> where = new HashMap<String, String>();
			where.put("userId", userId);
			String order = "updateTime desc";
			List<VideoInfo> list = mBeanDao.queryList(where, order, null);
			List<VideoInfo> result = new ArrayList<VideoInfo>();
			// Each row is enriched from its friend record: the friend's sex is parsed as an int,
			// and a non-null, non-empty remark is used as the name in place of the friend's name.
			if (!list.isEmpty()) {
				for (VideoInfo videoInfo : list) {
					Friend friend = FriendDBManager.getManager()
							.queryFriendByUserId(videoInfo.userId + "");
					if (null != friend) {
						videoInfo.setSex(Integer.parseInt(friend.getSex()));
						videoInfo.setIcon(friend.getIcon());
						if (friend.getRemark() != null
								&& !friend.getRemark().equals("")) {
							videoInfo.setName(friend.getRemark());
						} else {
							videoInfo.setName(friend.getName());
						}
					}
					result.add(videoInfo);
				}
			}
			return result;
		} catch (SQLException e) {
			return new ArrayList<VideoInfo>();
		}
	}

	/**
	 * Pages through hot videos. SQLite reads LIMIT start , end as offset then row count, so end is
	 * the page size: start 20 and end 10 return the 21st to 30th joined rows.
	 */
	public List<VideoInfo> queryListByPage(int start, int end) {
		try {
			String sql = "SELECT * from t_ichat_videoInfo AS a , t_ichat_videoHotIds AS b where a._id = b.objectId limit "
					+ start + " , " + end;
			List<VideoInfo> list = mBeanDao.queryList(sql, null);
			List<VideoInfo> result = new ArrayList<VideoInfo>();
			if (!list.isEmpty()) {
				for (VideoInfo videoInfo : list) {
					Friend friend = FriendDBManager.getManager()
							.queryFriendByUserId(videoInfo.userId + "");
					if (null != friend) {
						videoInfo.setSex(Integer.parseInt(friend.getSex()));
						videoInfo.setIcon(friend.getIcon());
						if (friend.getRemark() != null
								&& !friend.getRemark().equals("")) {
							videoInfo.setName(friend.getRemark());
						} else {
							videoInfo.setName(friend.getName());
						}
					}
					result.add(videoInfo);
				}
			}
			return result;
		} catch (SQLException e) {
			return new ArrayList<VideoInfo>();
		}
	}

	/**
	 * Same paging as queryListByPage, but over the ids saved in the nearby id table.
	 */
	public List<VideoInfo> queryListNearByVideos(int start, int end) {
		try {
			String sql = "SELECT * from t_ichat_videoInfo AS a , t_ichat_nearbyVideoIds AS b where a._id = b.objectId limit "
					+ start + " , " + end;
			List<VideoInfo> list = mBeanDao.queryList(sql, null);
			List<VideoInfo> result = new ArrayList<VideoInfo>();
			if (!list.isEmpty()) {
				for (VideoInfo videoInfo : list) {
					Friend friend = FriendDBManager.getManager()
							.queryFriendByUserId(videoInfo.userId + "");
					if (null != friend) {
						videoInfo.setSex(Integer.parseInt(friend.getSex()));
						videoInfo.setIcon(friend.getIcon());
						if (StringUtils.isNotEmpty(friend.remark)) {
							videoInfo.setName(friend.remark);
						} else {
							videoInfo.setName(friend.name);
						}
					}
					result.add(videoInfo);
				}
			}
			return result;
		} catch (SQLException e) {
			return new ArrayList<VideoInfo>();
		}
	}

	/**
	 * Same paging over the focus id table, with the newest updateTime sorted first before the
	 * offset applies, so pages stay in time order.
	 */
	public List<VideoInfo> queryListFocusVideos(int start, int end) {
		try {
			String sql = "SELECT * from t_ichat_videoInfo as a,t_ichat_videoFocusIds as b where a._id = b.objectId  ORDER BY a.updateTime desc limit "
					+ start + " , " + end;
			List<VideoInfo> list = mBeanDao.queryList(sql, null);
			List<VideoInfo> result = new ArrayList<VideoInfo>();
			if (!list.isEmpty()) {
				for (VideoInfo videoInfo : list) {
					Friend friend = FriendDBManager.getManager()
							.queryFriendByUserId(videoInfo.userId + "");
					if (null != friend) {
						videoInfo.setSex(Integer.parseInt(friend.getSex()));
						videoInfo.setIcon(friend.getIcon());
						if (friend.getRemark() != null
								&& !friend.getRemark().equals("")) {
							videoInfo.setName(friend.getRemark());
						} else {
							videoInfo.setName(friend.getName());
						}
					}
					result.add(videoInfo);
				}
			}
			return result;
		} catch (SQLException e) {
			return new ArrayList<VideoInfo>();
		}
	}

	/**
	 * Finds the videos whose _id is in the comma-separated ids and enriches them from friend
	 * records like the page queries. toInList turns ids into quoted SQL literals before they go
	 * into the statement.
	 */
	public List<VideoInfo> queryIds(String ids) {
		String sql = "select * from t_ichat_videoInfo where _id in (" + toInList(ids) + ")";
		List<VideoInfo> list = mBeanDao.queryList(sql, null);
		List<VideoInfo> result = new ArrayList<VideoInfo>();
		if (!list.isEmpty()) {
			for (VideoInfo videoInfo : list) {
				Friend friend = FriendDBManager.getManager()
						.queryFriendByUserId(videoInfo.userId + "");
				if (null != friend) {
					videoInfo.setSex(Integer.parseInt(friend.getSex()));
					videoInfo.setIcon(friend.icon);
					if (StringUtils.isNotEmpty(friend.remark)) {
						videoInfo.setName(friend.remark);
					} else {
						videoInfo.setName(friend.name);
					}
				}
				result.add(videoInfo);
			}
		}
		return result;
	}

	/**
	 * Turns a comma-separated id string into an escaped SQL list. Each part is trimmed, one pair
	 * of surrounding single or double quotes is dropped, and empty parts are skipped. The rest are
	 * joined through sqlEscapeString, which wraps each id in single quotes and doubles any quote
	 * inside it. For example " 'a1', "b2" ,,c3" becomes 'a1','b2','c3'. The length check keeps a
	 * lone quote character from being stripped. A null input yields the literal null, so the IN
	 * list matches no row.
	 */
	private static String toInList(String ids) {
		if (ids == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String id = part.trim();
			if (id.length() >= 2
					&& ((id.startsWith("'") && id.endsWith("'")) || (id
							.startsWith("\"") && id.endsWith("\"")))) {
				id = id.substring(1, id.length() - 1);
			}
			if (id.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(DatabaseUtils.sqlEscapeString(id));
		}
		return sb.toString();
	}

	/**
	 * A second call does nothing, since manager is then null.
	 */
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}

	}

}
