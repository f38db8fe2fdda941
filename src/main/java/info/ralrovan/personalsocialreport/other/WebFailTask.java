/*
 * Runnable posted by CheckCodeWebListener when the check-code page fails to load. The error text
 * goes to the listener with code 1003, and a null listener is skipped.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 验证码请求失败
 *
 */
final class WebFailTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	WebFailTask(CheckCodeWebListener owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		if(listener != null){
			listener.onResult(1003,message);
		}
	}
}
