package cn.lorreren.android.sdk.entity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery's last sticky status to tell a real battery in use from a missing or
 * simulated one (no battery present, or zero scale or voltage).
 */
public class BatteryInfo {

	private Activity activity;

	public BatteryInfo(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when the system reports a present battery with a scale and a voltage; false when it
	 * reports none or cannot be asked.
	 */
	public boolean getBatteryStats() {
		try {
			// A null receiver only returns the sticky intent and registers nothing.
			Intent battery = activity.getApplicationContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery == null) {
				return false;
			}
			boolean present = battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			return present && scale > 0 && voltage > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
