/*
 * Maps one row of the province table through @Id and @Column annotations. It is exposed read-only
 * through two getters.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 省（area.db）
 */
@Table(name = "region_province")
public class RegionProvince implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 行政区划代码，如 110000
	 */
	@Id(name = "provinceId")
	private String provinceId;

	@Column(name = "province")
	private String province;

	/**
	 * The code is a String, so compare it with equals, not ==.
	 */
	public String getProvinceId() {
		return provinceId;
	}

	public String getProvince() {
		return province;
	}
}
