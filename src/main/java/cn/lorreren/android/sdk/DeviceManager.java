package cn.lorreren.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import cn.lorreren.android.sdk.utils.BatInfoReceiver;
import cn.lorreren.android.sdk.utils.SearchApps;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Starts the device-facts SDK: battery status (BatInfoReceiver, kept in "fmUdid_prefs"), the
 * developer tools found among the installed apps (SearchApps) and the device fingerprint
 * "fmUdid", made once per install in "fmUdid_prefs". The static getters give what was gathered.
 */
public class DeviceManager {

	public static final String PREFS = "fmUdid_prefs";
	public static final String KEY_FINGERPRINT = "fmUdid";

	private static BatInfoReceiver batInfoReceiver;
	private static Context receiverContext;
	private static List devApps = new ArrayList();
	private static String fingerprint;
	private static SharedPreferences preferences;

	public static synchronized void init(Activity activity) {
		Context context = activity.getApplicationContext();
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		fingerprint = loadFingerprint(context);
		try {
			devApps = new SearchApps(context).getApkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered once per application; the sticky battery intent arrives at once.
		if (batInfoReceiver == null || receiverContext != context) {
			batInfoReceiver = new BatInfoReceiver(activity);
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			receiverContext = context;
			try {
				if (Build.VERSION.SDK_INT >= 33) {
					context.registerReceiver(batInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(batInfoReceiver, filter);
				}
			} catch (Exception e) {
				e.printStackTrace();
				batInfoReceiver = null;
				receiverContext = null;
			}
		}
	}

	private static String loadFingerprint(Context context) {
		String value = preferences.getString(KEY_FINGERPRINT, null);
		if (value == null) {
			StringBuilder facts = new StringBuilder();
			facts.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			facts.append('|').append(Build.MANUFACTURER).append('|').append(Build.MODEL);
			facts.append('|').append(Build.FINGERPRINT).append('|').append(UUID.randomUUID());
			value = sha1(facts.toString());
			preferences.edit().putString(KEY_FINGERPRINT, value).commit();
		}
		return value;
	}

	private static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** The device fingerprint; null before init. */
	public static synchronized String getFingerprint() {
		return fingerprint;
	}

	/** "0".."3" for each developer tool found by SearchApps; empty when none or before init. */
	public static synchronized List getDevApps() {
		return devApps;
	}

	/** Last battery status ("charging", "full", ...); null until a battery broadcast came. */
	public static synchronized String getBatteryStatus() {
		return preferences == null ? null : preferences.getString("BartteyStatus", null);
	}

	/** Last battery level; -1 until a battery broadcast came. */
	public static synchronized int getBatteryLevel() {
		return preferences == null ? -1 : preferences.getInt("BartteyLevel", -1);
	}

	/** Whether BatteryInfo found a real battery in use. */
	public static synchronized boolean isBatteryUsage() {
		return preferences != null && preferences.getBoolean("isBatteryUsage", false);
	}
}
