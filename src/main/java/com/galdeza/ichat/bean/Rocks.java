/*
 * Holds one shake match as a plain serializable holder with getters and setters, plus a toString
 * listing its fields.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 摇一摇的结果：与自己差不多同时摇的一个用户（rocks_rocks 接口的 data）。
 */
public class Rocks implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String name;
	private String icon;
	/* 0 女 1 男 */
	private String sex;
	/* 距离，公里 */
	private double distance;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	/**
	 * A primitive double in kilometres, unlike NearbyInfo's boxed distance in metres; 1.5 here
	 * means 1500 m.
	 */
	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }

	/**
	 * Leaves out icon, so two objects that print the same may still differ in icon.
	 */
	@Override
	public String toString() {
		return "Rocks [userId=" + userId + ", name=" + name + ", sex=" + sex + ", distance=" + distance + "]";
	}
}
