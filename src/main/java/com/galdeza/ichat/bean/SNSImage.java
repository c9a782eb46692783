package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 图片
 */
public class SNSImage implements Serializable {

	/**
	 * oh, ow, th and tw default to 0 when unknown. Check for zero before dividing for an aspect
	 * ratio.
	 */
	private static final long serialVersionUID = 1L;
	/** 缺省原始图 */
	public String image;
	/** 高 */
	public int oh;
	/** 宽 */
	public int ow;
	/**  缩略图 */
	public String thumbnail;
	/** 缺省缩略图 高 */
	public int th;
	/** 缺省缩略图 宽 */
	public int tw;

}
