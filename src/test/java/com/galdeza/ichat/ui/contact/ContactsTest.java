package com.galdeza.ichat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TabHost;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.HomeActivity;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.ui.chat.Peer;

import org.robolectric.shadows.ShadowDialog;

import server.ContactsArea;

public class ContactsTest extends AppTest {

	/** Logs in and opens the contacts tab (as the tab bar does; Robolectric's TabHost keeps the indicators off the bar). */
	private HomeActivity contactsOf(String account, String password) throws Exception {
		HomeActivity home = (HomeActivity) logIn(account, password);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contacts");
		idle();
		return home;
	}

	/** Taps the list row that shows the text, once it shows. */
	private static void tapRow(final AbsListView list, String text) throws Exception {
		waitFor(() -> find(list, text) != null);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (find(row, text) != null) {
				int position = list.getFirstVisiblePosition() + i;
				assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
				idle();
				return;
			}
		}
	}

	@Test
	public void contactListShowsFriendsAndOpensChat() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		ContactsArea.befriend(server, a, b);
		HomeActivity home = contactsOf(a, "secret1");
		tapRow((AbsListView) home.findViewById(R.id.list_friends), "Bert");
		Activity chat = follow();
		assertEquals("FriendChatActivity", chat.getClass().getSimpleName());
		assertEquals(b, chat.getIntent().getStringExtra("othersId"));
	}

	@Test
	public void friendRequestIsSeenAndAgreed() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		HomeActivity home = contactsOf(a, "secret1");
		Peer bert = new Peer(server.getCimPort(), b, "secret2");
		JSONObject request = new JSONObject();
		request.put("userId", b);
		request.put("userAccount", b);
		request.put("userIcon", "");
		request.put("userName", "Bert");
		request.put("requestMsg", "I am Bert");
		bert.send(a, "8", "100", request.toJSONString());
		final View dot = home.contactsTab.findViewById(R.id.contact_unchecked_msg_icon);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);

		click(home, R.id.layout_new);
		final Activity newFriends = follow();
		waitFor(() -> find(newFriends.getWindow().getDecorView(), "处理") != null);
		clickText(newFriends.getWindow().getDecorView(), "处理");
		Activity handle = follow();
		assertEquals("I am Bert", ((android.widget.TextView) handle.findViewById(R.id.tv_description)).getText().toString().replace("验证消息：", ""));
		click(handle, R.id.btn_agree);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(handle::isFinishing);
		MsgBody agreed = bert.await(a);
		assertEquals("101", agreed.getConTy());
		bert.close();
		tapRow((AbsListView) home.findViewById(R.id.list_friends), "Bert");
		assertEquals(b, follow().getIntent().getStringExtra("othersId"));
	}
}
