package info.ralrovan.personalsocialreport.utils;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log; a null message is logged as "null".
 */
public class LOG {

	public static boolean DEBUG = true;

	private static final String TAG = "PersonalSocialReport";

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag == null ? TAG : tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
