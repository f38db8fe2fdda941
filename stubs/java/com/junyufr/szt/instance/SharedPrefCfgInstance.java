// Stand-in for the junyufr face SDK's settings (com.junyufr.szt.instance.SharedPrefCfgInstance): read from the
// app's default SharedPreferences: "surface_size" (the preview's share of the screen width, 1 = full width) and
// "camera_frame_show" (show the frame-rate line).
package com.junyufr.szt.instance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefCfgInstance {

	public static final String KEY_SURFACE_SIZE = "surface_size";
	public static final String KEY_FRAME_SHOW = "camera_frame_show";
	private static SharedPrefCfgInstance instance;

	private final Context context;
	private boolean init;
	private float surfaceSizeRate = 1f;
	private boolean frameShow;

	private SharedPrefCfgInstance(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized SharedPrefCfgInstance getInstance() {
		return instance;
	}

	public static synchronized SharedPrefCfgInstance getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPrefCfgInstance(context);
		}
		return instance;
	}

	public boolean IsInit() {
		return init;
	}

	public void Init() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			surfaceSizeRate = Float.parseFloat(prefs.getString(KEY_SURFACE_SIZE, "1"));
		} catch (RuntimeException e) {
			surfaceSizeRate = 1f;
		}
		if (surfaceSizeRate <= 0f || surfaceSizeRate > 1f) {
			surfaceSizeRate = 1f;
		}
		frameShow = prefs.getBoolean(KEY_FRAME_SHOW, false);
		init = true;
	}

	public boolean IsFrameShow() {
		return frameShow;
	}

	public float getSurfaceSizeRate() {
		return surfaceSizeRate;
	}

	public void Release() {
		init = false;
	}
}
