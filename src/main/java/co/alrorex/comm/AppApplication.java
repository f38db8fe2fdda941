/*
 * Entry point for the whole process: it keeps static access to itself, starts the analytics and
 * push agents, and tracks idle time. A screen-off receiver registered in onCreate stamps the time
 * the first time the screen goes off. Callers clear the stamp with resetTimeInBackground and ask
 * isTimeOutInBackground whether more than 30 seconds have passed since it. Static fields hold a
 * default amount and tenor along with device details that other code sets and reads.
 */
package co.alrorex.comm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.Log;

import co.alrorex.comm.push.PushMessageHandler;
import co.alrorex.comm.push.PushNotificationClickHander;
import co.alrorex.comm.reconstruction.config.EnvManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.List;

public class AppApplication extends Application {

	public static final String TAG = "AppApplication";

	public static final String PARAMS = "PARAMS";

	private static AppApplication instance;

	public static String amount = "300", tenor = "1M",
			amountdue = "309.00", amountdue_min = "309.00",
			amountdue_max = "309.00";

	public static boolean canEditProfile = true;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getApplication() {

		return instance;
	}

	private BroadcastReceiver locakScreenReceiver;

	private PushAgent mPushAgent;

	@Override
	public void onCreate() {

		super.onCreate();
		// Set first so that getAppContext and getInstance already work for anything started below.
		mContext = this;
		instance = this;
		
		MobclickAgent.setDebugMode(false);

		registerlocakReceiver();

		// 友盟 PUSH
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setNotificationClickHandler(new PushNotificationClickHander());
		mPushAgent.setMessageHandler(new PushMessageHandler());
		// The token is logged only when the registrar returns one and the environment is not a
		// release build.
		String device_token = UmengRegistrar.getRegistrationId(this);
		if (device_token != null && !EnvManager.getInstance().isRelease()) {
			Log.d("DEV", device_token);
		}
		// 友盟 PUSH end

	}

	public static AppApplication getInstance() {
		return instance;
	}

	/**
	 * Long.MIN_VALUE means "no stamp". The checks below treat any negative value the same way.
	 */
	private long timeInBackground = Long.MIN_VALUE;

	public void saveTimeInBackground() {
		// Only the first call after a reset records the time, so repeated screen-off events keep
		// the earliest moment.
		if (timeInBackground < 0)
			timeInBackground = System.currentTimeMillis();
	}

	public void resetTimeInBackground() {
		timeInBackground = Long.MIN_VALUE;
	}

	public boolean isTimeOutInBackground() {
		// Example: stamped at 1,000,000 ms and checked at 1,031,000 ms gives 31,000 > 30,000, so
		// the result is true. With no stamp the result is always false.
		return this.timeInBackground > 0 ? (System.currentTimeMillis() - timeInBackground > 30 * 1000)
				: false;
	}

	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not being in the foreground.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private void registerlocakReceiver() {
		// The null check stops repeated calls from registering a second receiver.
		if (locakScreenReceiver == null) {
			locakScreenReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (timeInBackground < 0)
						saveTimeInBackground();
				}
			};
			registerReceiver(locakScreenReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
		}
	}

	private void unregisterlocakReceiver() {
		if (locakScreenReceiver != null) {
			// Unregistering can throw if the receiver is no longer registered; the exception is
			// printed and ignored.
			try {
				unregisterReceiver(locakScreenReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTerminate() {
		unregisterlocakReceiver();
		super.onTerminate();
	}

	private static Context mContext;

	public static Context getAppContext() {
		return mContext;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static String mac = null; // 手机 MAC
	public static String device_model = null; // 手机当前型号
	public static String os_version = null; // 手机系统版本
	public static String uuid = null; // UUID
	public static String ip = null; // IP
	public static String fm = null;
	public static String gps = null;

	/**
	 * 判断当前运行环境是DebugMode 还是 ReleaseMode
	 */
	public static boolean isDebugMode() {
		// Reads the debuggable flag from the ApplicationInfo. This needs getAppContext to be set,
		// so it only works once onCreate has run.
		ApplicationInfo applicationInfo = getAppContext()
				.getApplicationInfo();
		return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
