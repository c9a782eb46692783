/*
 * Walks the wallet screens as a user would, using the WalletAppTest helpers, to check the limits
 * each screen enforces before it sends a request, and that a refused attempt leaves the server's
 * balances unchanged. Each test registers its own user under a phone number no other test uses,
 * seeds only the fields it needs, then logs in and walks to the screen under test. A refusal shows
 * up as a click that returns false, a notice text, a toast that is not the success text, a dialog
 * offering to set a password, or a disabled send button.
 */
package com.galdeza.ichat.ui.more.newwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.more.newwallet.redpacket.PlugJBeanActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;

import org.junit.Test;

/** The rules the wallet screens apply before anything is sent, and what a refusal leaves. */
public class WalletRulesTest extends WalletAppTest {

	@Test
	public void changeWithdrawalTakesFiftyToTwoThousandWithTheFeeCovered() throws Exception {
		// Both the change balance and a bound Alipay account are seeded, because the withdrawal
		// screen needs an account to pay out to.
		user("13800000021", "jpetty", 100, "alipayAccount", "13912345678", "realName", "王小二");
		Activity wallet = openWallet("13800000021");
		click(wallet, R.id.lin_go2walletchange);
		click(followTo(WalletChangeActivity.class), R.id.tv_wallet_withdrawal);
		Activity withdraw = followTo(WalletChangeWithdrawalActivity.class);
		TextView amount = (TextView) withdraw.findViewById(R.id.edt_wallet_withdrawal_changevalue);
		// The screen loads the balance into the amount's hint from the server, so the checks below
		// would run against no limit if they started earlier.
		waitFor(() -> amount.getHint() != null && amount.getHint().toString().contains("100"));
		View action = withdraw.findViewById(R.id.tv_wallet_withdrawal);
		type(withdraw, R.id.edt_wallet_withdrawal_changevalue, "49");
		// performClick returns false here because the screen refuses the amount without opening
		// anything.
		assertFalse("under 50", action.performClick());
		type(withdraw, R.id.edt_wallet_withdrawal_changevalue, "99.5");
		assertFalse("99.5 and its 1% fee are more than 100", action.performClick());
		type(withdraw, R.id.edt_wallet_withdrawal_changevalue, "99");
		// The fee is 1% of the amount, and 99 + 0.99 = 99.99 still fits in 100, so this is the
		// largest whole amount the balance covers.
		assertEquals("0.99", ((TextView) withdraw.findViewById(R.id.tv_wallet_withdrawalchange_poundage)).getText().toString());
		assertTrue(action.performClick());
		idle();
		assertTrue(dialog().isShowing());
	}

	@Test
	public void payingWithoutAPaymentPasswordOffersToSetOne() throws Exception {
		// The two lines that follow undo what user() set up, leaving this user with no payment
		// password on the server and the flag saying none is enabled.
		String me = user("13800000022", "jpetty", 50);
		server.store.payPasswords.remove(me);
		server.store.users.get(me).put("payPwdEnable", "2");
		Activity wallet = openWallet("13800000022");
		// Grid position 2 is the J-coin screen, and its first row is bought with change through
		// the popup's change row.
		tapRow(wallet, R.id.gv_wallet_menu, 2);
		Activity jcoin = followTo(MyJCoinActivity.class);
		clickInRow(jcoin, R.id.listView_topup, 0, R.id.tv_pay);
		assertTrue(popup().getContentView().findViewById(R.id.rlayout_brokenmoney).performClick());
		idle();
		assertEquals(jcoin.getString(R.string.dialog_tip_not_set_payword),
				((TextView) dialog().findViewById(R.id.dialogText)).getText().toString());
		assertTrue(dialog().findViewById(R.id.dialogRightBtn).performClick());
		followTo(SetPayWordActivity.class);
		// Choosing to set a password only opens the settings screen, so the 50 in change is
		// untouched.
		assertEquals(50, balance(me, "jpetty"), 0);
	}

	@Test
	public void aWrongPaymentPasswordMovesNothing() throws Exception {
		String me = user("13800000023", "jpetty", 50, "jcoin", 0);
		Activity wallet = openWallet("13800000023");
		tapRow(wallet, R.id.gv_wallet_menu, 2);
		Activity jcoin = followTo(MyJCoinActivity.class);
		clickInRow(jcoin, R.id.listView_topup, 0, R.id.tv_pay);
		assertTrue(popup().getContentView().findViewById(R.id.rlayout_brokenmoney).performClick());
		idle();
		// This is the wrong password, since user() stores the MD5 of PWD.
		typePassword("654321");
		waitFor(() -> toast() != null);
		// Any toast counts as the refusal, as long as it is not the success text that
		// MyJCoinActivity shows before it closes.
		assertFalse("购买成功".equals(toast()));
		assertFalse(jcoin.isFinishing());
		assertEquals(50, balance(me, "jpetty"), 0);
		assertEquals(0, balance(me, "jcoin"), 0);
	}

	@Test
	public void aRedPacketNeedsAShareEachAndTheJCoinsToPay() throws Exception {
		// The sender has 100 J-coins and the second user exists only to lead the group.
		String me = user("13800000024", "jcoin", 100);
		Activity chat = openGroupChat("13800000024", user("13800000025"), me);
		click(chat, R.id.chat_aio_tool);
		click(chat, R.id.tool_jbeanpacket);
		Activity plug = followTo(PlugJBeanActivity.class);
		View send = plug.findViewById(R.id.tv_sendpacket);
		TextView notice = (TextView) plug.findViewById(R.id.tv_notice);
		// Each number box has to be opened by tapping its row before text can be typed into it.
		click(plug, R.id.rl_inputPacketNum);
		type(plug, R.id.tv_packetNum, "0");
		assertEquals("至少需要设置一个礼包", notice.getText().toString());
		type(plug, R.id.tv_packetNum, "201");
		assertEquals("一次最多发200个礼包", notice.getText().toString());
		type(plug, R.id.tv_packetNum, "3");
		click(plug, R.id.rl_inputJbeanNum);
		type(plug, R.id.tv_jbeanNum, "2");
		assertEquals("总聚币数不得少于礼包个数", notice.getText().toString());
		type(plug, R.id.tv_jbeanNum, "11");
		assertEquals("当前聚币不足", notice.getText().toString());
		// While a notice is shown, the send button stays disabled, so an invalid packet cannot be
		// submitted.
		assertFalse(send.isEnabled());
		// 10 shares of 10 J-coins: the 100 the wallet holds, once the screen has read it
		waitFor(() -> {
			type(plug, R.id.tv_jbeanNum, "10");
			return send.isEnabled();
		});
	}
}
