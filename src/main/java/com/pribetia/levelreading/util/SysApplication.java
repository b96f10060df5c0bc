/*
 * Keeps one shared list of live activities. As lifecycle callbacks it adds each activity when it
 * is created and drops it when it is destroyed. exit() finishes every activity still on the list.
 */
package com.pribetia.levelreading.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity(LevelReadingApp登记其生命周期回调)，退出登录时全部关闭
 */
public class SysApplication implements Application.ActivityLifecycleCallbacks {

	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * finish() only asks an activity to close, so the destroy callbacks come after clear(), and
	 * their remove calls find nothing left.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		addActivity(activity);
	}

	public void onActivityDestroyed(Activity activity) {
		activityList.remove(activity);
	}

	public void onActivityStarted(Activity activity) {}
	public void onActivityResumed(Activity activity) {}
	public void onActivityPaused(Activity activity) {}
	public void onActivityStopped(Activity activity) {}
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
