// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): no update server exists here, so every
// check answers "no update": no dialog is shown and the dialog listener is never called.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean checkConfig;
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateCheckConfig(boolean check) {
		checkConfig = check;
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check: no update");
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}
}
