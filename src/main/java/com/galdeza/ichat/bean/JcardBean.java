package com.galdeza.ichat.bean;

/**
 * Holds one card recharge option as five Strings set together by the constructor and changeable
 * through setters, with no persistence annotations and no Serializable marker.
 */
public class JcardBean
{
	/** 制卡业务id */
	private String keyId;

	/** 金额，与rmb和jcard对应 */
	private String rmb;

	/** jcard */
	private String jcard;

	/** 提示说*/
	private String subject;

	/** 判断用户输入的jcard值是否合法*/
	private String jcardVar;


	/**
	 * Arguments are assigned in the order keyId, rmb, jcard, subject, jcardVar; since all are
	 * Strings, swapping two compiles without error and stores them in the wrong fields. No
	 * argument is checked for null.
	 */
	public JcardBean(final String keyId,final String rmb,final String jcard,final String subject,final String jcardVar)
	{
		this.keyId = keyId;
		this.rmb = rmb;
		this.jcard = jcard;
		this.subject = subject;
		this.jcardVar  = jcardVar;
	}

	public String getKeyId()
	{
		return keyId;
	}

	public void setKeyId(String keyId)
	{
		this.keyId = keyId;
	}

	public String getRmb()
	{
		return rmb;
	}

	public void setRmb(String rmb)
	{
		this.rmb = rmb;
	}

	public String getJcard() {
		return jcard;
	}

	public void setJcard(String jcard) {
		this.jcard = jcard;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getJcardVar()
	{
		return jcardVar;
	}

	public void setJcardVar(String jcardVar)
	{
		this.jcardVar = jcardVar;
	}

	@Override
	public String toString() {
		return "JcardBean [keyId=" + keyId + ", rmb=" + rmb + ", jcard="
				+ jcard + ", subject=" + subject + ", jcardVar=" + jcardVar
				+ "]";
	}

}
