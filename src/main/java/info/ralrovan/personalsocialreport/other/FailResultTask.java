/*
 * Runnable posted by ReportCallback2 when the province list request fails; the listener receives
 * the error text with code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 拉取省份列表失败
 *
 */
final class FailResultTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	FailResultTask(ReportCallback2 owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onResult(1003,message);
	}
}
