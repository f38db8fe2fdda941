/*
 * Runnable posted by WebLoginListener when the login page reports failure; it hands the error text
 * to the listener with result code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 登陆请求失败
 *
 */
final class LoginFailTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	LoginFailTask(WebLoginListener owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onResult(1003,message);
	}
}
