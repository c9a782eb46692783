package com.galdeza.ichat.ui.more.animemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.ui.more.SettingActivity;
import com.galdeza.ichat.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The emoji store and collected faces (issue 18), from the launcher, against the stand-in's packs
 * (stubs/server/server/emoji).
 */
public class EmojiTest extends AppTest {
	private String me;

	/** A new user logged in from the launcher, in the store opened from the settings. */
	private Activity store() throws Exception {
		if (me == null)
			me = register("13800000001", "Alice", "secret1");
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		click(home, R.id.btn_setting);
		click(followTo(SettingActivity.class), R.id.rel_item_facemanager);
		return followTo(EmojiListActivity.class);
	}

	/** The store's list (the advert pager is its header) and a pack's detail page. */
	private Activity openPack(int n) throws Exception {
		Activity list = store();
		final ListView packs = ((PullToRefreshListView) list.findViewById(R.id.emoji_listview)).getRefreshableView();
		waitFor(() -> packs.getAdapter().getCount() - packs.getHeaderViewsCount() - packs.getFooterViewsCount() == 3);
		packs.performItemClick(null, n, n);
		final Activity detail = followTo(EmojiDetailActivity.class);
		waitFor(() -> ((GridView) detail.findViewById(R.id.emoji_gridview)).getAdapter().getCount() == 2);
		return detail;
	}

	@Test
	public void browseTheStoreAndAPack() throws Exception {
		Activity detail = openPack(2);
		assertEquals("银灰", ((TextView) detail.findViewById(R.id.TITLE_TEXT)).getText().toString());
		assertEquals("10", ((TextView) detail.findViewById(R.id.tv_detailfaceDownload)).getText().toString());
		assertEquals("Copyright © stand-in", ((TextView) detail.findViewById(R.id.tv_copyright)).getText().toString());
	}

	@Test
	public void buyASilverPackWithThePaymentPasswordAndDownloadIt() throws Exception {
		me = register("13800000001", "Alice", "secret1");
		server.store.payPasswords.put(me, MD5Util.getMD5("123456"));
		server.store.users.get(me).put("payPwdEnable", "1");
		server.store.users.get(me).put("usableSilver", 15);
		final Activity detail = openPack(2);
		final TextView button = detail.findViewById(R.id.tv_detailfaceDownload);
		click(detail, R.id.tv_detailfaceDownload);
		TextView pwd = ShadowDialog.getLatestDialog().findViewById(R.id.pwd_wallet_paywithpassword);
		pwd.setText("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		click(detail, R.id.tv_detailfaceDownload);
		pwd.setText("123456");
		waitFor(() -> "免费下载".equals(button.getText().toString()));
		assertEquals(5, server.store.users.get(me).getIntValue("usableSilver"));

		click(detail, R.id.tv_detailfaceDownload);
		waitFor(() -> "使用表情".equals(button.getText().toString()));
		assertNotNull(LocalFaceDBManager.getManager().queryList().get(0));
		assertEquals(2, LocalFaceDBManager.getManager().queryList().get(0).getGroupId());

		click(detail, R.id.tv_faceService);
		WebView page = followTo(FaceServiceActivity.class).findViewById(R.id.webView1);
		assertEquals(com.galdeza.ichat.app.URLConstant.GIF_TOSTATEMENTPAGE, shadowOf(page).getLastLoadedUrl());
	}
}
