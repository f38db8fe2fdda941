/*
 * Runnable posted by CheckCodeWebListener for an alert from the check-code page; it passes the
 * alert text to the listener with result code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 提示信息返回
 *
 */
final class AlertTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	AlertTask(CheckCodeWebListener owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		// With a null listener the task does nothing, so posting it is harmless.
		if(listener != null){
			listener.onResult(1003,message);
		}
	}
}
