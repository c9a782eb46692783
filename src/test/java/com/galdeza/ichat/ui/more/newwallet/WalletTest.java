/*
 * Walks each wallet job end to end, from the more tab, the partner screen or a group chat, and
 * then checks what the server recorded: balances, orders, withdrawals, bills and red packet
 * openings. Each test seeds a fresh user through user(), drives the screens with the WalletAppTest
 * helpers, and waits for the asynchronous server round trips before asserting. Most paid flows
 * first type a wrong password to show that the refusal toast appears, then repeat the same steps
 * with PWD to complete the payment. Red packet tests also open a second connection as another user
 * with Peer, to send or open a packet as a person on another phone would.
 */
package com.galdeza.ichat.ui.more.newwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.ui.chat.Peer;

import org.junit.Test;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import org.robolectric.shadows.ShadowDialog;

import server.WalletArea;

/** The wallet's jobs from the more tab and a group chat, against the stand-in server. */
public class WalletTest extends WalletAppTest {

	@Test
	public void overviewShowsTheBalancesAndTheBoundAccount() throws Exception {
		// Every purse gets a different value, so each grid tip can be matched to the purse it
		// reads.
		user("13800000001", "jpetty", 88.5, "jcard", 20, "jbean", 12345, "jcoin", 600, "usableSilver", 300,
				"integral", 70, "alipayAccount", "ann@example.com", "realName", "安妮");
		Activity wallet = openWallet("13800000001");
		assertEquals("88.5", ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString());
		AdapterView<?> grid = (AdapterView<?>) wallet.findViewById(R.id.gv_wallet_menu);
		// Grid positions 1 to 4 show J-beans, J-coins, silver and points, and position 0 opens the
		// J-card screen.
		assertEquals("12345", rowText(grid, 1, R.id.tv_wallet_menu_tip));
		assertEquals("600", rowText(grid, 2, R.id.tv_wallet_menu_tip));
		assertEquals("300", rowText(grid, 3, R.id.tv_wallet_menu_tip));
		assertEquals("70", rowText(grid, 4, R.id.tv_wallet_menu_tip));
		click(wallet, R.id.wallet_band);
		Activity band = followTo(WalletBandActivity.class);
		// The account is masked to its own length, keeping the first three and the last four
		// characters with stars in between.
		assertEquals("ann********.com", ((TextView) band.findViewById(R.id.tv_band_alipay)).getText().toString());
	}

	@Test
	public void buyingJCardsMakesAnUnpaidOrderAndTheBalanceStays() throws Exception {
		String me = user("13800000002", "jcard", 20);
		Activity wallet = openWallet("13800000002");
		tapRow(wallet, R.id.gv_wallet_menu, 0);
		Activity jcard = followTo(WalletJcardActivity.class);
		clickInRow(jcard, R.id.lv_wallet_jcard, 0, R.id.tv_wallet_item_price);
		assertTrue(dialog().findViewById(R.id.lin_wallet_dialog_alipay).performClick());
		// The order is created on the server before the Alipay step fails, which is why one order
		// is left behind.
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals(1, server.wallet.orders.size());
		// Status "0" is an order that was never paid, and 10.00 is the price of the first J-card
		// row.
		assertEquals("0", server.wallet.orders.get(0).getString("status"));
		assertEquals("10.00", server.wallet.orders.get(0).getString("totalFee"));
		// Because the payment failed, the J-card balance stays at its seeded 20.
		assertEquals(20, balance(me, "jcard"), 0);
	}

	@Test
	public void buyingJCoinsFromChangeMovesBothBalances() throws Exception {
		// Five J-cards are seeded so that the J-card row is too small to pay, leaving change as
		// the only way to pay.
		String me = user("13800000003", "jpetty", 10, "jcard", 5, "jcoin", 1);
		Activity wallet = openWallet("13800000003");
		tapRow(wallet, R.id.gv_wallet_menu, 2);
		Activity jcoin = followTo(MyJCoinActivity.class);
		clickInRow(jcoin, R.id.listView_topup, 0, R.id.tv_pay);
		View pay = popup().getContentView();
		assertTrue("the J-card row is greyed: 5 J-cards don't pay ¥6", !pay.findViewById(R.id.rlayout_jcard).isClickable());
		assertTrue(pay.findViewById(R.id.rlayout_brokenmoney).performClick());
		idle();
		typePassword("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		// The failed attempt closes the popup, so the row has to be tapped again to bring up a
		// fresh one.
		clickInRow(jcoin, R.id.listView_topup, 0, R.id.tv_pay);
		assertTrue(popup().getContentView().findViewById(R.id.rlayout_brokenmoney).performClick());
		idle();
		typePassword(PWD);
		waitFor(jcoin::isFinishing);
		assertEquals("购买成功", toast());
		// Change drops from 10 to 4 and J-coins rise from 1 to 601, so the first row costs 6 in
		// change and gives 600 J-coins.
		assertEquals(4, balance(me, "jpetty"), 0.001);
		assertEquals(601, balance(me, "jcoin"), 0);
	}

	@Test
	public void buyingSilverPaysJCoins() throws Exception {
		String me = user("13800000004", "jcoin", 150, "usableSilver", 7);
		Activity wallet = openWallet("13800000004");
		// Grid position 3 opens the same MyJCoinActivity, here showing silver for sale and the
		// J-coin balance used to pay for it.
		tapRow(wallet, R.id.gv_wallet_menu, 3);
		Activity jscoin = followTo(MyJCoinActivity.class);
		assertEquals("150", ((TextView) jscoin.findViewById(R.id.tv_wallet_jtop_value_right)).getText().toString());
		// Paying with J-coins skips the popup and goes straight to the password dialog.
		clickInRow(jscoin, R.id.listView_topup, 1, R.id.tv_pay);
		assertEquals("购买1000个银币", ((TextView) dialog().findViewById(R.id.tv_bug)).getText().toString());
		typePassword(PWD);
		waitFor(jscoin::isFinishing);
		// The 1000-silver row costs 100 J-coins, so 150 drops to 50 and the silver goes from 7 to
		// 1007.
		assertEquals(50, balance(me, "jcoin"), 0);
		assertEquals(1007, balance(me, "usableSilver"), 0);
	}

	@Test
	public void billsListEveryMovementOfAPurse() throws Exception {
		String me = user("13800000005", "jbean", 0);
		// The bookings are written straight into the store, so each purse has history before the
		// screens load it.
		WalletArea.book(server.store, me, "jbean", 250, "9001", "合伙人收益", null);
		WalletArea.book(server.store, me, "integral", 30, "7001", "签到奖励", null);
		WalletArea.book(server.store, me, "jcoin", 600, "121", "零钱购买600聚币", null);
		WalletArea.book(server.store, me, "jcoin", -60, "6001", "发出聚币礼包", null);
		Activity wallet = openWallet("13800000005");
		tapRow(wallet, R.id.gv_wallet_menu, 1);
		// Each bill screen fills its list asynchronously, so the test waits for a known remark to
		// appear and then closes the screen to return to the wallet.
		Activity beans = followTo(WalletGdmanager.class);
		waitFor(() -> find(beans.getWindow().getDecorView(), "合伙人收益") != null);
		beans.finish();
		tapRow(wallet, R.id.gv_wallet_menu, 4);
		Activity points = followTo(JPointActivity.class);
		waitFor(() -> find(points.getWindow().getDecorView(), "签到奖励") != null);
		points.finish();
		tapRow(wallet, R.id.gv_wallet_menu, 2);
		Activity jcoin = followTo(MyJCoinActivity.class);
		click(jcoin, R.id.TOP_RIGHT_BUTTON);
		Activity bills = followTo(JCoinDetailActivity.class);
		TextView income = (TextView) bills.findViewById(R.id.tv_income);
		// The totals count only the J-coin bookings: 600 came in and 60 went out, while the J-bean
		// and points bookings appear only on their own screens.
		waitFor(() -> "600".equals(income.getText().toString()));
		assertEquals("60", ((TextView) bills.findViewById(R.id.tv_pay)).getText().toString());
		ListView rows = ((com.galdeza.ichat.component.PullToRefreshListView) bills.findViewById(R.id.listView_detail)).getRefreshableView();
		// The two J-coin bookings are listed newest first, and the headers the pull-to-refresh
		// list adds are left out of the count.
		assertEquals(2, rows(rows));
		assertEquals("发出聚币礼包", rowText(rows, 0, R.id.tv_dowhat));
		assertEquals("-60", rowText(rows, 0, R.id.tv_howmuch_negative));
		assertEquals("+600", rowText(rows, 1, R.id.tv_howmuch));
	}

	@Test
	public void bindingAlipayIsKeptAndShown() throws Exception {
		String me = user("13800000006");
		Activity wallet = openWallet("13800000006");
		click(wallet, R.id.wallet_band);
		Activity band = followTo(WalletBandActivity.class);
		// A user with no bound account sees the not-bound label.
		assertEquals("未绑定", ((TextView) band.findViewById(R.id.tv_band_alipay)).getText().toString());
		click(band, R.id.lin_band_alipay);
		Activity alipay = followTo(WalletBandAlipayActivity.class);
		type(alipay, R.id.edt_wallet_band_name, "王小二");
		type(alipay, R.id.edt_wallet_band_alipay_account, "13912345678");
		click(alipay, R.id.tv_action);
		// The screen closes once the server accepts the binding, after which the name and account
		// are read back from the store.
		waitFor(alipay::isFinishing);
		assertEquals("13912345678", server.store.users.get(me).getString("alipayAccount"));
		assertEquals("王小二", server.store.users.get(me).getString("realName"));
	}

	@Test
	public void withdrawingChangeTakesTheAmountAndTheFee() throws Exception {
		String me = user("13800000007", "jpetty", 100, "alipayAccount", "13912345678", "realName", "王小二");
		Activity wallet = openWallet("13800000007");
		click(wallet, R.id.lin_go2walletchange);
		Activity change = followTo(WalletChangeActivity.class);
		assertEquals("100", ((TextView) change.findViewById(R.id.tv_wallet_change)).getText().toString());
		click(change, R.id.tv_wallet_withdrawal);
		Activity withdraw = followTo(WalletChangeWithdrawalActivity.class);
		TextView amount = (TextView) withdraw.findViewById(R.id.edt_wallet_withdrawal_changevalue);
		waitFor(() -> amount.getHint() != null && amount.getHint().toString().contains("100"));
		type(withdraw, R.id.edt_wallet_withdrawal_changevalue, "50");
		click(withdraw, R.id.tv_wallet_withdrawal);
		// The payout dialog offers the bound account by its text, so the row is found by that
		// text.
		clickText(dialog().getWindow().getDecorView(), "支付宝（13912345678）");
		typePassword("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		click(withdraw, R.id.tv_wallet_withdrawal);
		clickText(dialog().getWindow().getDecorView(), "支付宝（13912345678）");
		typePassword(PWD);
		// the server books the balance first, then records the withdrawal
		waitFor(() -> server.wallet.withdrawals.size() == 1);
		// 50 plus its 1% fee of 0.50 is 50.50, and 100 - 50.50 leaves 49.5.
		assertEquals(49.5, balance(me, "jpetty"), 0.001);
		assertEquals("13912345678", server.wallet.withdrawals.get(0).getString("account"));
	}

	@Test
	public void withdrawingChangeWithCentsTakesTheFeeThatIsShown() throws Exception {
		String me = user("13800000017", "jpetty", 100, "alipayAccount", "13912345678", "realName", "王小二");
		click(openWallet("13800000017"), R.id.lin_go2walletchange);
		click(followTo(WalletChangeActivity.class), R.id.tv_wallet_withdrawal);
		Activity withdraw = followTo(WalletChangeWithdrawalActivity.class);
		TextView amount = (TextView) withdraw.findViewById(R.id.edt_wallet_withdrawal_changevalue);
		waitFor(() -> amount.getHint() != null && amount.getHint().toString().contains("100"));
		type(withdraw, R.id.edt_wallet_withdrawal_changevalue, "55.55");
		click(withdraw, R.id.tv_wallet_withdrawal);
		clickText(dialog().getWindow().getDecorView(), "支付宝（13912345678）");
		typePassword(PWD);
		waitFor(() -> server.wallet.withdrawals.size() == 1);
		// 55.55 and the fee of 0.56 that the screen shows are asked for, not 55.55 × 1.01 = 56.1055
		assertEquals(56.11, server.wallet.withdrawals.get(0).getDoubleValue("totalFee"), 0.0001);
		// 100 - 56.11 leaves 43.89, which shows the balance is charged the same total that was
		// recorded.
		assertEquals(43.89, balance(me, "jpetty"), 0.0001);
	}

	@Test
	public void withdrawingJBeansFromThePartnerScreen() throws Exception {
		// The partner flag "1" makes the more tab show the partner button, which the test waits
		// for before tapping it.
		String me = user("13800000008", "jbean", 25000, "cooperate", "1", "alipayAccount", "13912345678", "realName", "王小二");
		Activity home = logIn("13800000008", "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		waitFor(() -> home.findViewById(R.id.btn_partner).isShown());
		click(home, R.id.btn_partner);
		Activity partners = followTo(com.galdeza.ichat.ui.trendcenter.PartnersActivity.class);
		click(partners, R.id.TOP_RIGHT_IMAGEVIEW);
		assertTrue(popup().getContentView().findViewById(R.id.tv_jbeanwithdrawal).performClick());
		idle();
		Activity beans = followTo(JBeanWithdrawalActivity.class);
		TextView current = (TextView) beans.findViewById(R.id.tv_currentjd);
		waitFor(() -> current.getText().toString().contains("25000"));
		click(beans, R.id.tv_withdrawal);
		TextView actually = (TextView) beans.findViewById(R.id.tv_actually);
		// Withdrawing is set at 10000 J-beans, which the screen shows as a payout of 97.00.
		waitFor(() -> "¥97.00".equals(actually.getText().toString()));
		click(beans, R.id.tv_next);
		assertTrue(dialog().findViewById(R.id.lin_wallet_dialog_alipay).performClick());
		idle();
		typePassword("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		click(beans, R.id.tv_next);
		assertTrue(dialog().findViewById(R.id.lin_wallet_dialog_alipay).performClick());
		idle();
		typePassword(PWD);
		waitFor(() -> balance(me, "jbean") < 25000);
		// 25000 - 10000 leaves 15000, and the record screen then lists that single withdrawal with
		// the same payout.
		assertEquals(15000, balance(me, "jbean"), 0);
		click(beans, R.id.TOP_RIGHT_BUTTON);
		Activity record = followTo(JBeanWithdrawalRecordActivity.class);
		ListView rows = ((com.galdeza.ichat.component.PullToRefreshListView) record.findViewById(R.id.pulltorefreshlistview_wdrecord)).getRefreshableView();
		waitFor(() -> rows(rows) == 1);
		assertEquals("10000", rowText(rows, 0, R.id.tv_jbeanNum));
		assertEquals("97.00", rowText(rows, 0, R.id.tv_actualFee));
	}

	@Test
	public void sendingARedPacketSplitsItAmongWhoOpenIt() throws Exception {
		String me = user("13800000009", "jcoin", 100);
		String friend = user("13800000010", "jcoin", 0);
		Activity chat = openGroupChat("13800000009", friend, me);
		click(chat, R.id.chat_aio_tool);
		click(chat, R.id.tool_jbeanpacket);
		Activity plug = followTo(com.galdeza.ichat.ui.more.newwallet.redpacket.PlugJBeanActivity.class);
		click(plug, R.id.rl_inputPacketNum);
		// Two shares are asked for, so the sender and the other user can each open one.
		type(plug, R.id.tv_packetNum, "2");
		click(plug, R.id.rl_inputJbeanNum);
		// The send button stays disabled until the screen has loaded the J-coin balance, so the
		// amount is retyped until it turns on.
		waitFor(() -> {
			type(plug, R.id.tv_jbeanNum, "5");
			return plug.findViewById(R.id.tv_sendpacket).isEnabled();
		});
		// Once the amount is in, the screen shows 50 J-coins as the total, and that is the amount
		// taken from the sender below.
		assertEquals("50", ((TextView) plug.findViewById(R.id.tv_currentjbean)).getText().toString());
		click(plug, R.id.tv_sendpacket);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.galdeza.ichat.dialog.ChatPwdDialog && dialog().isShowing());
		typePassword("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		click(plug, R.id.tv_sendpacket);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.galdeza.ichat.dialog.ChatPwdDialog && dialog().isShowing());
		typePassword(PWD);
		waitFor(plug::isFinishing);
		assertEquals(50, balance(me, "jcoin"), 0);

		// A second connection logs in as the other user and waits for the packet message to find
		// the packet's id.
		Peer other = new Peer(server.getCimPort(), "13800000010", "secret1");
		try {
			MsgBody packet = other.next(b -> "11".equals(b.getConTy()), "no red packet");
			String packageId = JSONObject.parseObject(packet.getMsg()).getString("packageId");
			MsgBody open = Peer.body("31");
			open.put("packageId", packageId);
			// The first open succeeds, and a second open by the same user is refused with code
			// 1042.
			assertEquals("200", other.request(open).getCode());
			MsgBody again = Peer.body("31");
			again.put("packageId", packageId);
			assertEquals("1042", other.request(again).getCode());
		} finally {
			other.close();
		}
		// The chat is brought back to the front before the packet is tapped from it.
		returnResult(plug, chat);
		waitFor(() -> packetRow(chat) != null);
		tapPacket(chat);
		// The sender opens the second share, so the detail shows every share taken.
		openInDialog();
		Activity detail = followTo(com.galdeza.ichat.ui.more.newwallet.redpacket.PacketDetailActivity.class);
		assertEquals("已领取2/2，共50/50聚币", ((TextView) detail.findViewById(R.id.tv_remainJbean)).getText().toString());
		// The 50 taken when the packet was sent has gone back out between the two users, so their
		// J-coins still add up to 100, and each of them got at least 1.
		assertEquals(100, balance(me, "jcoin") + balance(friend, "jcoin"), 0);
		assertTrue(balance(friend, "jcoin") >= 1 && balance(me, "jcoin") >= 51);
	}

	@Test
	public void openingAMembersRedPacketOnceAndItsRecord() throws Exception {
		String me = user("13800000011");
		String friend = user("13800000012", "jcoin", 30);
		Activity chat = openGroupChat("13800000011", friend, me);
		String groupId = chat.getIntent().getStringExtra("group_id");
		// The other user sends the packet from its own connection, so the packet reaches this
		// user's open chat as a new message.
		sendPacket("13800000012", friend, groupId, 30, 3);
		waitFor(() -> packetRow(chat) != null);
		tapPacket(chat);
		openInDialog();
		Activity detail = followTo(com.galdeza.ichat.ui.more.newwallet.redpacket.PacketDetailActivity.class);
		// The expected text is built from this user's balance, because the share a user gets is
		// not known in advance.
		assertEquals("已领取1/3，共" + (int) balance(me, "jcoin") + "/30聚币", ((TextView) detail.findViewById(R.id.tv_remainJbean)).getText().toString());
		detail.finish();
		// Tapping a packet already opened goes straight to its detail, and the server still holds
		// exactly one opening.
		tapPacket(chat);
		followTo(com.galdeza.ichat.ui.more.newwallet.redpacket.PacketDetailActivity.class);
		assertEquals(1, server.wallet.packets.values().iterator().next().robs.size());
		click(detail, R.id.tv_lookpacketrecord);
		Activity record = followTo(com.galdeza.ichat.ui.more.newwallet.redpacket.ReceivePacketRecordActivity.class);
		ListView rows = ((com.galdeza.ichat.component.PullToRefreshListView) record.findViewById(R.id.RPR_listview)).getRefreshableView();
		waitFor(() -> rows(rows) == 1);
		// The record line reads back the same amount that was added to this user's J-coins.
		assertEquals("抢到" + (int) balance(me, "jcoin") + "聚币", rowText(rows, 0, R.id.tv_remark));
	}

	@Test
	public void buyingJCoinsByWeChatMakesAnUnpaidOrder() throws Exception {
		String me = user("13800000013", "jcoin", 1);
		// A package is installed under WeChat's package name so the app treats WeChat as present
		// and lets its payment row go ahead.
		android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app().getPackageManager()).installPackage(weChat);
		Activity wallet = openWallet("13800000013");
		tapRow(wallet, R.id.gv_wallet_menu, 2);
		Activity jcoin = followTo(MyJCoinActivity.class);
		clickInRow(jcoin, R.id.listView_topup, 0, R.id.tv_pay);
		assertTrue(popup().getContentView().findViewById(R.id.rlayout_weixin).performClick());
		waitFor(() -> server.wallet.orders.size() == 1);
		assertEquals("1", server.wallet.orders.get(0).getString("way"));
		assertEquals("0", server.wallet.orders.get(0).getString("status"));
		// The WeChat order stays unpaid, so the J-coin balance keeps its seeded 1.
		assertEquals(1, balance(me, "jcoin"), 0);
	}

	@Test
	public void bindingWeChatGoesThroughItsSignIn() throws Exception {
		String me = user("13800000014");
		// The social sign-in is given an account whose token the server maps to a WeChat profile,
		// and binding stores that profile's nickname and open id on the user.
		UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, "wx-open-14", "小微", "token14");
		server.store.wxAccounts.put("token14", JSONObject.parseObject("{\"openid\":\"wx-open-14\",\"nickname\":\"小微\"}"));
		try {
			Activity wallet = openWallet("13800000014");
			click(wallet, R.id.wallet_band);
			click(followTo(WalletBandActivity.class), R.id.lin_band_wx);
			Activity wx = followTo(com.galdeza.ichat.WXActivity.class);
			click(wx, R.id.btn_bindtask);
			waitFor(wx::isFinishing);
			assertEquals("小微", server.store.users.get(me).getString("wx"));
			assertEquals("wx-open-14", server.store.users.get(me).getString("wxOpenId"));
		} finally {
			// The account is cleared again so later tests do not start signed in to WeChat.
			UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, null, null, null);
		}
	}

	@Test
	public void theWalletListsTheRedPacketsSent() throws Exception {
		String me = user("13800000015", "jcoin", 40);
		// The packet is sent before the wallet opens, so the sent list loads it on its first
		// fetch.
		sendPacket("13800000015", me, group(me, user("13800000016")), 30, 3);
		Activity wallet = openWallet("13800000015");
		// Grid position 5 opens the red packet screen.
		tapRow(wallet, R.id.gv_wallet_menu, 5);
		click(followTo(WalletRedPackageActivity.class), R.id.tv_action_gpackage_send);
		Activity record = followTo(com.galdeza.ichat.ui.more.newwallet.redpacket.ReceivePacketRecordActivity.class);
		ListView rows = ((com.galdeza.ichat.component.PullToRefreshListView) record.findViewById(R.id.RPR_listview)).getRefreshableView();
		waitFor(() -> rows(rows) == 1);
		assertEquals("30", rowText(rows, 0, R.id.tv_sendJbean));
		// Sending 30 J-coins from the seeded 40 leaves 10.
		assertEquals(10, balance(me, "jcoin"), 0);
	}
}
