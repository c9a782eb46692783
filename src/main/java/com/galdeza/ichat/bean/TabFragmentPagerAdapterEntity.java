/*
 * Pairs a tab title with the Fragment shown under it; the no-argument constructor leaves both
 * public fields null.
 */
package com.galdeza.ichat.bean;

import android.support.v4.app.Fragment;

public class TabFragmentPagerAdapterEntity {
	  public String title;
	  public Fragment fragment;
	  public TabFragmentPagerAdapterEntity(){}
	     
	  public TabFragmentPagerAdapterEntity(String title, Fragment fragment) {
		super();
		this.title = title;
		this.fragment = fragment;
	}
	     
}
