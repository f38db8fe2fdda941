// Stand-in for the Umeng social SDK's WeChat handler (com.umeng.socialize.weixin.controller.UMWXHandler): friends,
// or moments after setToCircle(true), each under its own request code.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private static final int REQUEST_FRIENDS = 0x5a05;
	private static final int REQUEST_CIRCLE = 0x5a06;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(REQUEST_FRIENDS);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? REQUEST_CIRCLE : REQUEST_FRIENDS;
	}
}
