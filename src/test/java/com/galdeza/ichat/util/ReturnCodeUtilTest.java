/*
 * Runs under Robolectric with a plain Application, so showing a toast needs none of the app's own
 * start-up. Each case shows a code's toast and reads back the latest toast text.
 */
package com.galdeza.ichat.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A failed request toasts the meaning of its return code (app.ReturnCode). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReturnCodeUtilTest {

	/**
	 * The main looper is idled so the posted toast has been shown before its text is read.
	 */
	private String toastFor(String code) {
		ReturnCodeUtil.showToast(code);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void toastsTheTextOfEachCode() {
		assertEquals("账户余额不足", toastFor("25"));
		assertEquals("帐号登录密码错误", toastFor("12"));
		assertEquals("同一用户不能重复绑定相同的帐号", toastFor("405"));
		// The int overload is checked too, with code 500.
		ReturnCodeUtil.showToast(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
		// A code with no text of its own comes back as a generic failure text with the code in
		// parentheses, and null gives the network-error text.
		assertEquals("操作失败(301)", toastFor("301"));
		assertEquals("网络异常，请稍后再试", toastFor(null));
	}
}
