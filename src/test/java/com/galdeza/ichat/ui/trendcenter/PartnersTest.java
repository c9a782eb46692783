/*
 * Drives the partner screens through the app's UI, checking the results against the server's
 * in-memory store. Each test first marks the user as a partner on the server row (cooperate "1"),
 * logs in, waits for the more tab's partner row to show and opens the partner overview. The first
 * test files an application for a friend with an ID photo and then reads it back in the progress
 * list. The second seeds an approved application and checks the direct-partner grid and the full
 * partner list.
 */
package com.galdeza.ichat.ui.trendcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.network.HttpAPIRequester;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ContactsArea;
import server.NearbyArea;

/** A partner sees the partner overview from the more tab, applies for a friend with ID photos, and sees the application's progress. */
public class PartnersTest extends AppTest {

	@Test
	public void partnerAppliesForFriend() throws Exception {
		String me = register("13800000031", "伙伴", "secret1");
		String friend = register("13800000032", "好友", "secret2");
		// The partner row on the more tab is awaited below; with this flag on the user's server
		// row it is expected to become visible.
		server.store.users.get(me).put("cooperate", "1");
		// Makes the friend the user's only contact, which is why the chooser list is awaited at
		// exactly one entry.
		ContactsArea.befriend(server, me, friend);
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		View row = home.findViewById(R.id.layout_partner);
		waitFor(() -> row.getVisibility() == View.VISIBLE);
		click(home, R.id.btn_partner);
		Activity partners = followTo(PartnersActivity.class);
		TextView level = (TextView) partners.findViewById(R.id.tv_level);
		// The level text fills in only after the overview's data arrives, so waiting on it keeps
		// the header menu from being used on an unloaded screen.
		waitFor(() -> level.getText().toString().startsWith("普通"));

		// the header menu: apply for a friend
		click(partners, R.id.TOP_RIGHT_IMAGEVIEW);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_creatgroup).performClick();
		Activity apply = followTo(PartnerApplyActivity.class);
		click(apply, R.id.lin_choosefriend);
		Activity choose = followTo(FriendChooseActivity.class);
		ListView friends = (ListView) choose.findViewById(R.id.list_friends);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		friends.performItemClick(null, 0, 0);
		// Hands the chooser's result back to the apply screen; the phone field should then show
		// the chosen friend's registered number, 13800000032.
		returnResult(choose, apply);
		TextView phone = (TextView) apply.findViewById(R.id.tv_applyphone);
		waitFor(() -> "13800000032".equals(phone.getText().toString()));

		// the ID card's front, photographed by the camera app (the device has its storage mounted)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(apply, R.id.img_idcard_choose);
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888));
		// Answers the camera request that the apply screen started, putting an 80 by 50 bitmap in
		// the "data" extra.
		shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, photo);
		type(apply, R.id.edt_name_real, "王好友");
		type(apply, R.id.edt_idcard_number, "110101199001011234");
		// Counts the stored files first: a successful submit must both finish the screen and add
		// exactly one file, the ID photo.
		int files = server.store.files.size();
		click(apply, R.id.submit_data);
		waitFor(() -> apply.isFinishing() && server.store.files.size() == files + 1);

		// the application waits for the audit
		click(partners, R.id.TOP_RIGHT_IMAGEVIEW);
		// The same header menu as before, this time its other entry, which opens the progress
		// query.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_addfriend).performClick();
		Activity progress = followTo(PartnerProgressQueryActivity.class);
		ListView applies = ((com.galdeza.ichat.component.PullToRefreshListView) progress.findViewById(R.id.lv_content)).getRefreshableView();
		waitFor(() -> applies.getAdapter().getCount() > 0);
		// Builds the first row straight from the adapter, so no layout pass of the list is needed
		// to read it.
		View item = applies.getAdapter().getView(0, null, applies);
		assertEquals("王好友", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("审核中", ((TextView) item.findViewById(R.id.tv_tip)).getText().toString());
	}

	@Test
	public void directPartnersAndTheirList() throws Exception {
		String me = register("13800000033", "老伙伴", "secret1");
		String son = register("13800000034", "新伙伴", "secret2");
		server.store.users.get(me).put("cooperate", "1");
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("createUserId", me);
		form.put("applyUserId", son);
		form.put("realName", "李新");
		form.put("cardNo", "110101199001011234");
		form.put("cardFicon", "card-front");
		// Files the application straight from the test through the app's HTTP helper, with no
		// screen involved, then approves it on the server so the new partner counts as direct.
		HttpAPIRequester.httpPost(URLConstant.PARTNERS_ADDAPPLY, form);
		NearbyArea.of(server).approve(son);
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		View row = home.findViewById(R.id.layout_partner);
		waitFor(() -> row.getVisibility() == View.VISIBLE);
		click(home, R.id.btn_partner);
		Activity partners = followTo(PartnersActivity.class);
		GridView grid = (GridView) partners.findViewById(R.id.gv_member);
		// the direct partner, then the cell that opens the whole list
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// There is one direct partner, so the count reads 1 while the grid holds 2 cells.
		assertEquals("1", ((TextView) partners.findViewById(R.id.tv_number_directly)).getText().toString());
		// Cell 1 comes after the single partner and is the cell that opens the list; its image
		// view carries the click.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_p).performClick();
		Activity list = followTo(ParterListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_parter);
		assertEquals("新伙伴", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)).getText().toString());
	}
}
