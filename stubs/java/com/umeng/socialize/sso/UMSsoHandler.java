// Stand-in for the Umeng social SDK's single-sign-on handler (com.umeng.socialize.sso.UMSsoHandler): each platform
// handler registers under its own request code; no platform app exists here, so an authorisation result that
// comes back is only logged.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.i("UMSsoHandler", getClass().getSimpleName() + ": authorisation result " + resultCode + " ignored (no platform)");
	}
}
