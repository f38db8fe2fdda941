/*
 * Turns each battery broadcast into a status label and a level stored in the private preferences
 * file "fmUdid_prefs". Each broadcast also starts a background thread that records a boolean from
 * BatteryInfo in the same file, through this receiver's editor.
 */
package cn.lorreren.android.sdk.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatInfoReceiver extends BroadcastReceiver{

	Activity activity;
	private SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * The activity is kept so the background runnable can build a BatteryInfo from it. A single
	 * editor is created here and used by every later commit, including the one made on the worker
	 * thread.
	 */
	public BatInfoReceiver(Activity act) {
		this.activity = act;
		preferences = this.activity.getApplicationContext()
				.getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to 0. Status 0 matches none of the cases below, so the label
		// stays "unknown" and the level is stored as 0.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		String strStauts = "unknown";
		switch(status) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			strStauts = "unknown";
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			strStauts = "charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			strStauts = "discharging";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			strStauts = "not charging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			strStauts = "full";
			break;
		}
		
		// A new thread is started on every broadcast, and it writes through this receiver's
		// editor.
		Runnable batUsageRunnable = new BatteryUsageRunnable(this);
		Thread batUsageThread = new Thread(batUsageRunnable);
		batUsageThread.start();
		
		editor.putString("BartteyStatus", strStauts);
		editor.putInt("BartteyLevel", level);
		// commit() writes synchronously, so both values are saved by the time onReceive returns.
		editor.commit();
	}
	
}
