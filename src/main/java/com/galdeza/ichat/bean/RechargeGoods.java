/*
 * Stores one recharge goods row through the Table, Id and Column annotations, with keyId as the
 * id; every other field is a public String except jb, a boxed Integer that may be null. toString
 * prints all ten fields.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 充值商品
 */
@Table(name = "t_galdeza_recharge_goods")
public class RechargeGoods implements Serializable {
	private static final long serialVersionUID = 2471443689226925039L;
	@Id(name="keyId")
	public String keyId;   //  '主键标识'
	@Column(name="subject")
	public String subject;  //  名称
	@Column(name="status")
	public String status;  //  '状态:-1.禁用; 1.正常'
	@Column(name="createDate")
	public String createDate;  //  '创建时间（记录存入时间）'
	
	/**
	 * Unlike its neighbours, createCode has no Column annotation, so annotation-driven mapping has
	 * no column name for it.
	 */
	public String createCode;  //  创建者
	@Column(name="no")
	public String no;  //  '充值号'
	@Column(name="remark")
	public String remark;  //  '备注'
	@Column(name="jb")
	public Integer jb;  //  '冲多少送多少 1-30 送 1,20-50 送 2'
	@Column(name="salesPrice")
	public String salesPrice;  //  '销售价格'
	@Column(name="iconKey")
	public String iconKey;  //  '图标'
	
	@Override
	public String toString() {
		return "RechargeGoods [keyId=" + keyId + ", subject=" + subject
				+ ", status=" + status + ", createDate=" + createDate
				+ ", createCode=" + createCode + ", no=" + no + ", remark="
				+ remark + ", jb=" + jb + ", salesPrice=" + salesPrice
				+ ", iconKey=" + iconKey + "]";
	}
	
}
