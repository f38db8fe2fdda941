/*
 * Runnable posted by SocialCallback when the social data upload fails; it passes the error to the
 * listener with result code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 社保基本信息上传失败
 *
 */
final class SocialFailTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	SocialFailTask(SocialCallback owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onResult(1003,message);
	}
}
