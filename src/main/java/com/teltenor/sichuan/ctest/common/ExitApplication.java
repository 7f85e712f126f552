/*
 * Keeps one process-wide list of the activities that register themselves, so that exit can finish
 * all of them at once.
 */
package com.teltenor.sichuan.ctest.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出时全部关闭
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public synchronized static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Nothing is removed before exit, and adding the same activity twice records it twice.
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing the list means a later exit starts from an empty list.
		activityList.clear();
	}
}
