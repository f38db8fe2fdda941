// Stand-in for the Umeng social SDK's SMS handler (com.umeng.socialize.sso.SmsHandler).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {

	public SmsHandler() {
		super(0x5a04);
	}
}
