// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no push server exists here. Enabling gives the
// device a local registration id (kept in SharedPreferences); no message ever arrives, so the handlers set here
// are kept but never called.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

	static final String PREFS = "umeng_push_stub";
	static final String KEY_REGISTRATION_ID = "registration_id";
	private static PushAgent instance;

	private final Context context;
	private UmengNotificationClickHandler notificationClickHandler;
	private UmengMessageHandler messageHandler;
	private boolean enabled;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void enable() {
		if (enabled) {
			return;
		}
		enabled = true;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
			prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		Log.i("PushAgent", "push enabled");
	}

	public void onAppStart() {
		Log.i("PushAgent", "app start");
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}
}
