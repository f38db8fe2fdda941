/*
 * Runnable built for SocialReportCallback that passes an error message to the listener with result
 * code 1001, not the 1003 used by the page tasks.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 出错后回调
 *
 */
final class ErrorResultTask implements Runnable{
	private final PersonalSocialReportListener listener;
	private final String message;

	ErrorResultTask(SocialReportCallback owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onResult(1001,message);
	}
}
