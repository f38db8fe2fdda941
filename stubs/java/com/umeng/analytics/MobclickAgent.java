// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics server exists here,
// so events and page sessions are only written to the log; online parameters come from no server and are empty.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean debugMode;
	private static boolean activityDurationTrack = true;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void openActivityDurationTrack(boolean track) {
		activityDurationTrack = track;
	}

	public static void onResume(Context context) {
		if (activityDurationTrack) {
			Log.i(TAG, "resume " + context.getClass().getSimpleName() + channelText());
		}
	}

	public static void onPause(Context context) {
		if (activityDurationTrack) {
			Log.i(TAG, "pause " + context.getClass().getSimpleName() + channelText());
		}
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId + channelText());
	}

	/** No online-parameter server exists, so nothing is fetched. */
	public static void updateOnlineConfig(Context context) {
		if (debugMode) {
			Log.d(TAG, "updateOnlineConfig: no online parameters available");
		}
	}

	/** Online parameters come from no server, so every key reads as empty, as for a key never set. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	private static String channelText() {
		String channel = AnalyticsConfig.getChannel();
		return channel == null ? "" : " [" + channel + "]";
	}
}
