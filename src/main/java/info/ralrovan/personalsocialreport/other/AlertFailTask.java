/*
 * Runnable that hands an alert message from the login page to the caller's listener with result
 * code 1003 once the handler runs it.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 弹出错误提示
 *
 */
final class AlertFailTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	AlertFailTask(WebLoginListener owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onResult(1003,message);
	}
}
