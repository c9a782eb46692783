/*
 * Carries three public String fields, content, number and status, with a toString for logging.
 * Nothing validates or converts them.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

public class CheckDetai implements Serializable{
	private static final long serialVersionUID = 753489387842531621L;
	
	/**手机号**/
	public String content;
	
	/**检查结果**/
	public String number;
	/**检查的指标名称**/
	public String status;
	
	@Override
	public String toString() {
		return "CheckDetai [content=" + content + ", number=" + number
				+ ", status=" + status + "]";
	}
}
