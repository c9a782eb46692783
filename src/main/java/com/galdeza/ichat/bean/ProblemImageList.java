/*
 * Links one image, held in pic as a String, to a requirement by requirementId; the fields are
 * public with no accessors, and toString prints all three.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 投诉/反馈图片
 */
public class ProblemImageList implements Serializable {

	private static final long serialVersionUID = -5046573583237124753L;

	/** 主键标识 */
	public String keyId;
	/** 需求ID */
	public String requirementId;

	public String pic;

	@Override
	public String toString() {
		return "ProblemImageList [keyId=" + keyId + ", requirementId="
				+ requirementId + ", pic=" + pic + "]";
	}

}
