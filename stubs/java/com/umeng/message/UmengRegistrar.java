// Stand-in for the Umeng push SDK's registrar (com.umeng.message.UmengRegistrar): the registration id that
// PushAgent.enable() made on this device, or null before the first enable.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.KEY_REGISTRATION_ID, null);
	}
}
