/*
 * Carries a single flag that stays false unless setBandChange is called with true.
 */
package com.galdeza.ichat.bean.event;

/**
 * 新钱包通知事件
 */
public class NewWalletEvent {

	private boolean isBandChange;//是否绑卡状态改变


	public boolean isBandChange() {
		return isBandChange;
	}

	public void setBandChange(boolean bandChange) {
		isBandChange = bandChange;
	}

}
