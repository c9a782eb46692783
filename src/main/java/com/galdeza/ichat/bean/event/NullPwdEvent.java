/*
 * Carries one flag that is false by default until setPwdNull sets it.
 */
package com.galdeza.ichat.bean.event;

/**
 *密码为空事件
 */
public class NullPwdEvent {

	private boolean isPwdNull;

	public boolean isPwdNull() {
		return isPwdNull;
	}

	public void setPwdNull(boolean pwdNull) {
		isPwdNull = pwdNull;
	}
}
