/*
 * Carries four String values (keyId, jscoin, jcoin and subject), which are set together through
 * the single constructor and can then be read or replaced one by one; toString prints all four.
 */
package com.galdeza.ichat.bean;

/**
 * 做任务获取收藏币，兑换金币
 */
public class JscoinBean {
	private String keyId;
	private String jscoin;
	private String jcoin;
	private String subject;

	/**
	 * Declaring this constructor removes Java's implicit no-argument one, so every instance must
	 * be created with all four values, any of which may be null.
	 */
	public JscoinBean(String keyId, String jscoin, String jcoin, String subject) {
		super();
		this.keyId = keyId;
		this.jscoin = jscoin;
		this.jcoin = jcoin;
		this.subject = subject;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getJscoin() {
		return jscoin;
	}

	public void setJscoin(String jscoin) {
		this.jscoin = jscoin;
	}

	public String getJcoin() {
		return jcoin;
	}

	public void setJcoin(String jcoin) {
		this.jcoin = jcoin;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		return "JscoinBean [keyId=" + keyId + ", jscoin=" + jscoin + ", jcoin="
				+ jcoin + ", subject=" + subject + "]";
	}

}
