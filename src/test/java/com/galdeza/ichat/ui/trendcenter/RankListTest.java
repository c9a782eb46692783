/*
 * Checks the rank screens reached from the discovery tab against gifts written straight into
 * server.store. Each gift record carries one amount as both jcoin and charm, so a single number
 * decides every list. Each test opens a rank screen, finds the day fragment among that screen's
 * fragments and reads its header, which shows the top three before the plain rows.
 */
package com.galdeza.ichat.ui.trendcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.ui.more.WebViewActivity;
import com.galdeza.ichat.ui.trendcenter.rankList.CharmDayFragment;
import com.galdeza.ichat.ui.trendcenter.rankList.CharmRankListActivity;
import com.galdeza.ichat.ui.trendcenter.rankList.GoddessDayFragment;
import com.galdeza.ichat.ui.trendcenter.rankList.GoddessRankListActivity;
import com.galdeza.ichat.ui.trendcenter.rankList.RichDayFragment;
import com.galdeza.ichat.ui.trendcenter.rankList.RichRankListActivity;

import org.junit.Test;

/** The charm rank list from the discovery tab, computed from the gifts the server holds. */
public class RankListTest extends AppTest {

	@Test
	public void charmRankFromGifts() throws Exception {
		String me = register("13800000001", "我", "secret1");
		String her = register("13800000002", "她", "secret2");
		String him = register("13800000003", "他", "secret3");
		String fourth = register("13800000004", "路人", "secret4");
		// Charm received: her 50 + 30 = 80, him 20, fourth 5, me 1. The header therefore holds
		// her, him and fourth, and me is the first plain row, in fourth place, with 1.
		gift(him, her, 50);
		gift(me, her, 30);
		gift(her, him, 20);
		gift(her, fourth, 5);
		gift(him, me, 1);
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tren");
		click(home, R.id.btn_trend_charm_rank_1);
		Activity rank = followTo(CharmRankListActivity.class);
		View day = null;
		// Keeps the view of the last day fragment found; if none is found, day stays null and the
		// lookup below throws.
		for (Fragment f : ((FragmentActivity) rank).getSupportFragmentManager().getFragments())
			day = f instanceof CharmDayFragment ? f.getView() : day;
		ListView list = ((PullToRefreshListView) day.findViewById(R.id.lv_rank)).getRefreshableView();
		// Position 0 of the adapter is the header view that holds the top three places.
		View header = list.getAdapter().getView(0, null, list);
		TextView first = (TextView) header.findViewById(R.id.tv_name_first);
		waitFor(() -> "她".equals(first.getText().toString()));
		assertEquals("80", ((TextView) header.findViewById(R.id.tv_gold_first)).getText().toString());
		assertEquals("他", ((TextView) header.findViewById(R.id.tv_name_second)).getText().toString());
		// past the three in the header, the list goes on from the fourth
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("4", ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
		assertEquals("我", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// a tap on the header outside its three places opens no one's profile
		list.performItemClick(header, 0, 0);
		// Clicking the header must start no activity; getNextStartedActivity returns null when
		// nothing was started.
		assertNull(shadowOf(app()).getNextStartedActivity());
		click(rank, R.id.TOP_RIGHT_BUTTON);
		// Only the end of the URL's query is checked, so the host and path can change without
		// breaking this test.
		assertTrue(followTo(WebViewActivity.class).getIntent().getStringExtra("url").endsWith("?code=7"));
	}

	@Test
	public void richAndGoddessRanks() throws Exception {
		String me = register("13800000001", "我", "secret1");
		String her = register("13800000002", "她", "secret2");
		String him = register("13800000003", "他", "secret3");
		// Only her is given sex "0". The goddess list is expected to rank her first with the 50
		// she received from him.
		server.store.users.get(her).put("sex", "0");
		// Gold spent: him 50, me 30, so him leads the rich list. Gold received by her is 50.
		gift(him, her, 50);
		gift(me, him, 30);
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tren");
		// the rich list by gold spent, the goddess list by gold women received
		click(home, R.id.btn_trend_charm_rank_wealth_1);
		TextView rich = first(followTo(RichRankListActivity.class), RichDayFragment.class);
		waitFor(() -> "他".equals(rich.getText().toString()));
		click(home, R.id.btn_trend_charm_rank_goddessk_1);
		TextView goddess = first(followTo(GoddessRankListActivity.class), GoddessDayFragment.class);
		waitFor(() -> "她".equals(goddess.getText().toString()));
	}

	/** The name of the first in the header of the rank screen's day tab. */
	private static TextView first(Activity rank, Class<? extends Fragment> day) {
		// Uses the same lookup as the charm test but with a class token, so one helper serves both
		// the rich screen and the goddess screen.
		View page = null;
		for (Fragment f : ((FragmentActivity) rank).getSupportFragmentManager().getFragments())
			page = day.isInstance(f) ? f.getView() : page;
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_rank)).getRefreshableView();
		// Position 0 is the header; returns its first-place name view, whose text fills in once
		// the rank data arrives.
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name_first);
	}

	/**
	 * Adds one gift that uses the same amount for jcoin and charm. It is stamped with the current
	 * time, which is the day the tests read from the day tabs.
	 */
	private void gift(String from, String to, int charm) {
		JSONObject g = new JSONObject();
		g.put("fromUserId", from);
		g.put("toUserId", to);
		g.put("jcoin", charm);
		g.put("charm", charm);
		g.put("time", System.currentTimeMillis());
		server.store.gifts.add(g);
	}
}
