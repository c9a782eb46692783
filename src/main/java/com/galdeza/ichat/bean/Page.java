/*
 * Holds the paging counters of a list response as public int fields, each 0 until set.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 分页信息：接口返回的 page 对象
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	public int currentPage;
	public int pageSize;
	public int totalCount;
	public int totalPage;
}
