package com.pribetia.levelreading.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，退出登录时全部关闭
 */
public class SysApplication {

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

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
