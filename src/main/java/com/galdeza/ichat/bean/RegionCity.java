/*
 * Maps one row of the city table through @Id and @Column annotations. It is exposed read-only,
 * with getters and no setters.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 市（area.db）
 */
@Table(name = "region_city")
public class RegionCity implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "cityId")
	private String cityId;

	@Column(name = "city")
	private String city;

	/**
	 * Holds the provinceId of the RegionProvince row this city belongs to.
	 */
	@Column(name = "provinceId")
	private String provinceId;

	public String getCityId() {
		return cityId;
	}

	public String getCity() {
		return city;
	}

	public String getProvinceId() {
		return provinceId;
	}
}
