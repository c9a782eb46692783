/*
 * Loads the recent stranger conversations in the background and returns the rows exactly as
 * StrangerDBManager builds them, each as a key-value map.
 */
package com.galdeza.ichat.loader;

import android.content.Context;

import com.galdeza.ichat.db.StrangerDBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class StrangerConversationLoader extends
		BaseDataLoader<ArrayList<HashMap<String, Object>>> {

	public StrangerConversationLoader(Context context) {
		super(context);
	}

	@Override
	public ArrayList<HashMap<String, Object>> loadInBackground() {
		return StrangerDBManager.getManager().getRecentMessage();
	}

}
