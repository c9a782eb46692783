/*
 * Wraps a single integer scroll state in a public field set by the constructor.
 */
package com.galdeza.ichat.bean.event;

public class OnScrollEvent {
	
	public int scrollState;

	public OnScrollEvent(int scrollState) {
		this.scrollState = scrollState;
	}
	
	

}
