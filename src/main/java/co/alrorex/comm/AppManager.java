package co.alrorex.comm;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity，并从堆栈移除
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		Activity[] activities;
		synchronized (this) {
			activities = activityStack.toArray(new Activity[activityStack.size()]);
			activityStack.clear();
		}
		for (int i = activities.length - 1; i >= 0; i--) {
			if (activities[i] != null && !activities[i].isFinishing()) {
				activities[i].finish();
			}
		}
	}
}
