/*
 * Runs on a worker thread, computing a boolean with BatteryInfo from the receiver's activity and
 * saving it as "isBatteryUsage" through the receiver's preferences editor.
 */
package cn.lorreren.android.sdk.utils;

import cn.lorreren.android.sdk.entity.BatteryInfo;

class BatteryUsageRunnable implements Runnable {
	
	private BatInfoReceiver receiver;
	
	BatteryUsageRunnable(BatInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		BatteryInfo batteryInfo = new BatteryInfo(receiver.activity);
		boolean isBatteryUsage = batteryInfo.getBatteryStats();
		receiver.editor.putBoolean("isBatteryUsage", isBatteryUsage);
		receiver.editor.commit();
	}
	
}
