// Stand-in for the Umeng social SDK's Sina Weibo handler (com.umeng.socialize.sso.SinaSsoHandler).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(0x5a03);
	}
}
