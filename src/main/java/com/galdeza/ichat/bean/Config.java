/*
 * Key-value setting mapped by the sqlite annotations to table T_ICHAT_CONFIG, with key marked as
 * the id column and value as a plain column.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 配置项（键值对）
 */
@Table(name = "T_ICHAT_CONFIG")
public class Config implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "key")
	public String key;

	@Column(name = "value")
	public String value;
}
