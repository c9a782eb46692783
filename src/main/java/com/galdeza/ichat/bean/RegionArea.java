/*
 * Maps one row of the district table through @Id and @Column annotations. Its private fields have
 * no accessors, so code outside the class can read them only through reflection.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 区县（area.db）
 */
@Table(name = "region_area")
public class RegionArea implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "areaId")
	private String areaId;

	@Column(name = "area")
	private String area;

	@Column(name = "cityId")
	private String cityId;
}
