// Stand-in for the junyufr face SDK's app helper (com.junyufr.szt.util.App): keys are left to the activity; while
// a check screen holds the lock it shows over the lock screen and keeps it from locking; ExitApp closes that screen
// (it does not end the process).
package com.junyufr.szt.util;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

public class App {

	private static Activity lockedActivity;

	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		return false;
	}

	public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		return false;
	}

	public static void setLockScreenAndPattern(Activity activity, boolean lock) {
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		if (lock) {
			activity.getWindow().addFlags(flags);
			lockedActivity = activity;
		} else {
			activity.getWindow().clearFlags(flags);
			if (lockedActivity == activity) {
				lockedActivity = null;
			}
		}
	}

	public static void ExitApp() {
		Log.w("App", "ExitApp");
		if (lockedActivity != null) {
			lockedActivity.finish();
			lockedActivity = null;
		}
	}
}
