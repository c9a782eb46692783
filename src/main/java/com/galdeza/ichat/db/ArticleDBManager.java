/*
 * Singleton cache of articles in the database BaseDBManager gives by default, which is the current
 * user's and so changes with that user. Saving replaces a row by keyId, and reads page through the
 * table newest first.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.Comment;

import java.util.List;

/**
 * 动态（文章）的本地缓存
 */
public class ArticleDBManager extends BaseDBManager<Article> {
	/**
	 * getManager creates it under a lock; destory closes it and sets it back to null.
	 */
	static ArticleDBManager manager;

	private ArticleDBManager() {
		super(Article.class);
	}

	public static synchronized ArticleDBManager getManager() {
		if (manager == null) {
			manager = new ArticleDBManager();
		}
		return manager;
	}

	/**
	 * 保存一条动态，已有同一 keyId 的则替换
	 */
	public void save(Article article) {
		// Deleting first means a saved article replaces its old row instead of adding a second
		// one.
		mBeanDao.delete(article.keyId);
		mBeanDao.insert(article);
	}

	/**
	 * 保存服务器返回的一页动态
	 */
	@SuppressWarnings("rawtypes")
	public void save(List list) {
		// Every element is cast to Article, so any other type throws ClassCastException.
		for (Object o : list) {
			save((Article) o);
		}
	}

	/**
	 * 按发表时间倒序分页，page 从 1 开始
	 */
	public List<Article> queryArticle(int page) {
		String sql = "SELECT * FROM t_ichat_article ORDER BY timestamp DESC LIMIT ?,?";
		// The offset is (page - 1) × MESSAGE_PAGE_SIZE: page 1 starts at 0, and page 3 skips two
		// pages.
		return mBeanDao.queryList(sql, new String[] { String.valueOf((page - 1) * Constant.MESSAGE_PAGE_SIZE),
				String.valueOf(Constant.MESSAGE_PAGE_SIZE) });
	}

	public Article queryById(String keyId) {
		return mBeanDao.get(keyId);
	}

	/**
	 * 删除某个用户发表的全部动态
	 */
	public void deleteByUserId(String userId) {
		mBeanDao.execute("DELETE FROM t_ichat_article WHERE userId = ?", new Object[] { userId });
	}

	/**
	 * 收到一条评论：所评论动态的评论数加一
	 */
	public void addComent(Comment comment) {
		// IFNULL counts a null comment total as 0; an articleId with no matching row changes
		// nothing.
		mBeanDao.execute("UPDATE t_ichat_article SET comment = IFNULL(comment, 0) + 1 WHERE keyId = ?",
				new Object[] { comment.articleId });
	}

	/**
	 * After this, the next getManager builds a new manager, which opens its database again.
	 */
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
