package com.galdeza.ichat.ui.contact.newgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;

import java.util.HashMap;

import org.junit.Test;

import server.ContactsArea;

/** Issue 10: the group jobs, from the launcher, with three registered users who are friends. */
public class GroupJobsTest extends AppTest {
	String a, b, c;

	/** Three registered users who are friends. */
	void users() throws Exception {
		a = register("13800000001", "Ann", "secret1");
		b = register("13800000002", "Bob", "secret2");
		c = register("13800000003", "Cat", "secret3");
		ContactsArea.befriend(server, a, b);
		ContactsArea.befriend(server, a, c);
		ContactsArea.befriend(server, b, c);
	}

	/** a logs in and opens the contacts tab. */
	Activity home() throws Exception {
		Activity home = logIn(a, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contacts");
		idle();
		return home;
	}

	@Test
	public void myGroupsOpenTheChat() throws Exception {
		users();
		// a made a group with b and c on another phone: this one learns of it from the server
		post("group_create", "userId", a, "userIds", b + "," + c);
		Activity home = home();
		click(home, R.id.layout_group);
		Activity list = followTo(GroupContactListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_groupcontact);
		waitFor(() -> lv.getAdapter().getCount() == 2); // the group and the footer
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertNotNull(followTo(GroupChatActivity.class));
	}

	@Test
	public void createAGroupAndHitTheLimits() throws Exception {
		users();
		Activity home = home();
		Activity create = openCreate(home);
		pick(create, 0);
		pick(create, 1);
		click(create, R.id.TOP_RIGHT_BUTTON);
		Activity chat = followTo(GroupChatActivity.class);
		String groupId = chat.getIntent().getStringExtra("group_id");
		assertEquals(3, GroupDBManager.getManager().queryGroup(groupId).getMembers().size());
		// the invited learn of it by a notice (301)
		assertEquals("301", waiting(b).getConTy());
		assertEquals(groupId, waiting(c).get("gId"));

		server.groups.defaultMax = 2;
		create = openCreate(home);
		pick(create, 0);
		pick(create, 1);
		click(create, R.id.TOP_RIGHT_BUTTON);
		waitFor(() -> "群成员数量超过上限!".equals(toast()));
		server.groups.defaultMax = 100;
		for (int i = 0; i < 49; i++)
			post("group_create", "userId", a, "userIds", b);
		click(create, R.id.TOP_RIGHT_BUTTON);
		waitFor(() -> "您已经是50个群的群主，不能再创建群聊!".equals(toast()));
	}

	@Test
	public void chatInTheGroupWithAMention() throws Exception {
		users();
		Activity home = home();
		Activity create = openCreate(home);
		pick(create, 0);
		pick(create, 1);
		click(create, R.id.TOP_RIGHT_BUTTON);
		Activity chat = followTo(GroupChatActivity.class);
		EditText edit = (EditText) chat.findViewById(R.id.messageEditText);
		edit.append("@");
		Activity at = followTo(SelectAtUserActivity.class);
		ListView members = (ListView) at.findViewById(R.id.lv_contact);
		members.performItemClick(null, members.getAdapter().getCount() == 2 ? index(members, "Bob") : 0, 0);
		returnResult(at, chat);
		edit.append("hello");
		click(chat, R.id.sendMessageButton);
		waitFor(() -> server.store.waiting(c).size() == 2);
		MsgBody toBob = server.store.waiting(b).get(1), toCat = server.store.waiting(c).get(1);
		assertEquals("3", toBob.getType());
		assertTrue(toBob.getMsg(), toBob.getMsg().endsWith("hello"));
		assertEquals("1", toBob.get("atme"));
		assertEquals(null, toCat.get("atme"));
	}

	static int index(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (find(list.getAdapter().getView(i, null, list), name) != null)
				return i;
		throw new AssertionError("no " + name);
	}

	/** The contacts tab's "+" and the popup's create-group item. */
	Activity openCreate(Activity home) throws Exception {
		View contacts = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.contactFragment).getView();
		assertTrue(contacts.findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performClick());
		assertTrue(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_creatgroup).performClick());
		return followTo(CreateGroupActivity.class);
	}

	/** Ticks the friend at a row of the create screen's list. */
	static void pick(Activity create, int row) {
		ListView friends = (ListView) create.findViewById(R.id.list_friends);
		assertTrue(friends.getAdapter().getView(row, null, friends).performClick());
		idle();
	}

	/** The newest push the server keeps for an offline user. */
	MsgBody waiting(String userId) throws InterruptedException {
		waitFor(() -> !server.store.waiting(userId).isEmpty());
		return server.store.waiting(userId).get(server.store.waiting(userId).size() - 1);
	}

	String post(String endpoint, String... pairs) throws Exception {
		HashMap<String, Object> form = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			form.put(pairs[i], pairs[i + 1]);
		return HttpAPIRequester.httpPost(server.getUrl() + "/cgi/" + endpoint + ".api", form);
	}
}
