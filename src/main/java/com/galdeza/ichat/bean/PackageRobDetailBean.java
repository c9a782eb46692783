/*
 * Summarises one package grab: totals and counts as ints, the owner's userId, and a list of
 * per-grab RobDataListBean entries, all behind getters and setters. Because the bean is
 * Serializable, a non-empty list can only be serialized if its RobDataListBean entries are
 * serializable too.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 抢礼包详情
 */
public class PackageRobDetailBean implements Serializable{

	private static final long serialVersionUID = 3164222617890870781L;
    
	/** 红包被领取数 */
	private int robFee;
    /** 红包被领取次数 */
	private int robNum;
    /** 切分红包数(如果是直接领取-->0,如果是切分-->实际的切分数) */
	private int splitNum;
	private int totalFee;
	private String userId;
	/**
	 * Starts as an empty ArrayList, so getDataList returns a usable list on a fresh bean; only
	 * setDataList(null) can make it null.
	 */
	private List<RobDataListBean> dataList = new ArrayList<RobDataListBean>();
	public int getRobFee() {
		return robFee;
	}
	public void setRobFee(int robFee) {
		this.robFee = robFee;
	}
	public int getRobNum() {
		return robNum;
	}
	public void setRobNum(int robNum) {
		this.robNum = robNum;
	}
	public int getSplitNum() {
		return splitNum;
	}
	public void setSplitNum(int splitNum) {
		this.splitNum = splitNum;
	}
	public int getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Returns the live list, not a copy, so adding to it changes this bean.
	 */
	public List<RobDataListBean> getDataList() {
		return dataList;
	}
	public void setDataList(List<RobDataListBean> dataList) {
		this.dataList = dataList;
	}
	@Override
	public String toString() {
		return "PackageRobDetailBean [robFee=" + robFee + ", robNum=" + robNum
				+ ", splitNum=" + splitNum + ", totalFee=" + totalFee
				+ ", userId=" + userId + ", dataList=" + dataList + "]";
	}
	
}
