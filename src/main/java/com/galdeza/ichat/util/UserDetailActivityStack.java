/*
 * Keeps at most one user-detail activity alive: adding a new one finishes and drops the previous
 * one.
 */
package com.galdeza.ichat.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class UserDetailActivityStack {
	private static UserDetailActivityStack instance;
	private Stack<WeakReference<Activity>> stack = new Stack<WeakReference<Activity>>();
	private static final int MAX_SIZE = 1;
	
	public static synchronized UserDetailActivityStack getInstance(){
		if(instance == null){
			synchronized (UserDetailActivityStack.class) {
				if(instance == null){
					instance = new UserDetailActivityStack();
				}
			}
		}
		return instance;
	}
	
	public void addActivity(WeakReference<Activity> wrActivity){
		if(stack.size() >= MAX_SIZE){
			Activity tmpActivity = stack.get(0).get();
			if(tmpActivity != null){
				tmpActivity.finish();
			}
			// With MAX_SIZE 1, adding B while A is held finishes A, removes it, and leaves only B.
			stack.remove(0);
		}
		stack.add(wrActivity);
	}
	
	public void removeActivity(WeakReference<Activity> wrActivity){
		// WeakReference compares by identity, so the caller must pass the same reference object
		// that it gave to addActivity.
		stack.remove(wrActivity);
	}
}
