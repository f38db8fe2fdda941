// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics server exists here,
// so events and page sessions are only written to the log. Online parameters are fetched by updateOnlineConfig from
// the online-parameter server's stand-in (at the setting that com.umeng.common.StandinClient reads) and kept in
// SharedPreferences "umeng_online_config"; getConfigParams reads them there ("" for a key never set).
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.common.StandinClient;

import java.util.Iterator;

import org.json.JSONObject;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final String ONLINE_CONFIG = "umeng_online_config";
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

	/** Fetches the online parameters in the background; they replace the ones kept. With no server set, nothing is fetched. */
	public static void updateOnlineConfig(Context context) {
		final String server = StandinClient.server(context);
		if (server == null) {
			if (debugMode) {
				Log.d(TAG, "updateOnlineConfig: no online-parameter server set");
			}
			return;
		}
		final SharedPreferences kept = context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject params = StandinClient.get(server, "/online_config");
				if (params != null) {
					SharedPreferences.Editor editor = kept.edit().clear();
					for (Iterator<String> keys = params.keys(); keys.hasNext();) {
						String key = keys.next();
						editor.putString(key, params.optString(key));
					}
					editor.commit();
				}
			}
		}, "umeng-online-config").start();
	}

	/** The online parameter's value as last fetched; "" for a key never set. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	private static String channelText() {
		String channel = AnalyticsConfig.getChannel();
		return channel == null ? "" : " [" + channel + "]";
	}
}
