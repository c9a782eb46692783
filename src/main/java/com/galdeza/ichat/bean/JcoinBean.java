package com.galdeza.ichat.bean;

/**
 * Holds one coin purchase option as six Strings, including the amount, the coin count and an
 * identifier matched against the recharge list; values are stored and returned without parsing or
 * checks.
 */
public class JcoinBean
{
	/** 制moneypackage业务id */
	private String keyId;

	/** 购买JCoin的个数 */
	private String jcoin;

	/** 在充值列表中，与appid相对应    */
	private String appleId;

	/**  金额 */
	private String rmb;

	/** 提示说 */
	private String subject;

	/** ios内购模板 */
	private String jcoinVar;


	/**
	 * The order is keyId, jcoin, appleId, rmb, subject, jcoinVar, which differs from JcardBean
	 * where rmb comes second; since every parameter is a String, a mixed-up order compiles and
	 * stores the wrong values.
	 */
	public JcoinBean(final String keyId,final String jcoin,final String appleId,final String rmb,final String subject,final String jcoinVar)
	{
		this.keyId    = keyId;
		this.jcoin    = jcoin;
		this.appleId  = appleId;
		this.rmb      = rmb;
		this.subject  = subject;
		this.jcoinVar = jcoinVar;
	}

	public String getKeyId()
	{
		return keyId;
	}

	public void setKeyId(String keyId)
	{
		this.keyId = keyId;
	}

	public String getJcoin()
	{
		return jcoin;
	}

	public void setJcoin(String jcoin)
	{
		this.jcoin = jcoin;
	}

	public String getAppleId()
	{
		return appleId;
	}

	public void setAppleId(String appleId)
	{
		this.appleId = appleId;
	}

	public String getRmb()
	{
		return rmb;
	}

	public void setRmb(String rmb)
	{
		this.rmb = rmb;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getJcoinVar()
	{
		return jcoinVar;
	}

	public void setJcoinVar(String jcoinVar)
	{
		this.jcoinVar = jcoinVar;
	}

	@Override
	public String toString() {
		return "JcoinBean [keyId=" + keyId + ", jcoin=" + jcoin + ", appleId="
				+ appleId + ", rmb=" + rmb + ", subject=" + subject + ", jcoinVar=" + jcoinVar
				+ "]";
	}

}
