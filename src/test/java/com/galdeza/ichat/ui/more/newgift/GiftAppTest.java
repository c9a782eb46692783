package com.galdeza.ichat.ui.more.newgift;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.wiget.PasswordInputView;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** Gift and mall screens reached from the launcher, with users made in the stand-in server. */
public abstract class GiftAppTest extends AppTest {
	protected static final String PAY = "123456";

	/** Registers a user (password "secret1") with the payment password PAY and the given balances; returns its id. */
	protected String user(String phone, Object... fields) throws Exception {
		String id = register(phone, "U" + phone.substring(7), "secret1");
		JSONObject u = server.store.users.get(id);
		server.store.payPasswords.put(id, MD5Util.getMD5(PAY));
		u.put("payPwdEnable", "1");
		for (int i = 0; i < fields.length; i += 2)
			u.put((String) fields[i], fields[i + 1]);
		return id;
	}

	/** Takes the screens' windows away: a later test's first layout would otherwise measure their lists, whose rows read this test's gift table. */
	@After
	public void closeScreens() {
		for (Activity screen : screens)
			if (screen.getWindow().getDecorView().isAttachedToWindow())
				screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
	}

	protected double balance(String id, String purse) {
		return server.store.users.get(id).getDoubleValue(purse);
	}

	/** The rows of a list, without its headers and footers. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Types the payment password into the password box of the dialog that is up. */
	protected static void typePassword(String pwd) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog up", d != null && d.isShowing());
		PasswordInputView box = find(d.getWindow().getDecorView(), PasswordInputView.class);
		assertNotNull("no password box", box);
		box.setText(pwd);
		idle();
	}
}
