/*
 * Lazily created single instance, reached only through getInstance, that holds a counter, a run
 * flag and a value of 20.
 */
package com.galdeza.ichat.cim.client.android;

public class HandleResponse {
	private static HandleResponse mResponse;

	private HandleResponse() {
	}

	private int counter = 0;
	private boolean isRun = false;
	private int TIME = 20;

	public static HandleResponse getInstance() {
		if (mResponse == null)
			mResponse = new HandleResponse();
		return mResponse;

	}
	public void start2run() { 
	}

	public void stop2run() { 
		
	}
}
