/*
 * Loads one page of stored messages exchanged with a single stranger user, then marks that user's
 * messages as read. The page starts at 1 and is changed through setCurrentPage before the next
 * load.
 */
package com.galdeza.ichat.loader;

import android.content.Context;

import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.db.StrangerMessageDBManager;

import java.util.List;

public class StrangerChatLoader extends
		BaseDataLoader<List<StrangerMessage>> {

	private int currentPage = 1;

	private String userId;

	public StrangerChatLoader(Context context, String userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public List<StrangerMessage> loadInBackground() {

		List<StrangerMessage> list = StrangerMessageDBManager.getManager()
				.queryMessage(userId, currentPage);

		// This runs on every load, including loads of older pages.
		StrangerMessageDBManager.getManager().readByUserId(userId);
		return list;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

}
