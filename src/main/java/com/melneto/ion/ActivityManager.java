package com.melneto.ion;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

/**
 * 
 * The app's own stack of open activities. Activities push themselves in onCreate and pop
 * themselves in onDestroy, so that other classes can reach a live screen by its simple class name
 * (e.g. "DashboardActivity") or find the one on top.
 * 
 */
public class ActivityManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * Removes the activity from the stack (it is not finished here: callers pop in onDestroy).
	 */
	public void popActivity(Activity activity) {
		synchronized (activityStack) {
			if (activity != null) {
				activityStack.remove(activity);
			}
		}
	}

	public void pushActivity(Activity activity) {
		synchronized (activityStack) {
			// The same instance is kept only once.
			activityStack.remove(activity);
			activityStack.push(activity);
		}
	}

	/**
	 * The activity pushed last, or null when the stack is empty.
	 */
	public static Activity currentActivity() {
		synchronized (activityStack) {
			if (activityStack.isEmpty()) {
				return null;
			}
			return activityStack.lastElement();
		}
	}

	/**
	 * The newest pushed activity whose simple class name is the given name, or null.
	 */
	public static Activity getActivity(String simpleClassName) {
		synchronized (activityStack) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity.getClass().getSimpleName().equals(simpleClassName)) {
					return activity;
				}
			}
			return null;
		}
	}

	/**
	 * Finishes every activity on the stack and empties it.
	 */
	public void popAllActivity() {
		synchronized (activityStack) {
			while (!activityStack.isEmpty()) {
				Activity activity = activityStack.pop();
				Log.e("ActivityManager", "finish " + activity.getClass().getSimpleName());
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
