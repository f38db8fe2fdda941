// Stand-in for the Umeng social SDK's configuration (com.umeng.socialize.bean.SocializeConfig): the registry of
// SSO handlers, looked up by the request code that each handler's authorisation screen returns with.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig instance = new SocializeConfig();
	private final Map<Integer, UMSsoHandler> handlers = new LinkedHashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return instance;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
