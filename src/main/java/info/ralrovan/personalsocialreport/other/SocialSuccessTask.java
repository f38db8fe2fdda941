/*
 * Runnable posted by SocialCallback after a successful upload; it returns the response's data
 * string to the listener with code 1000.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 社保基本信息上传成功回调
 *
 */
final class SocialSuccessTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final DataJsonResponse res;

	SocialSuccessTask(SocialCallback owner,PersonalSocialReportListener listener,DataJsonResponse res){
		this.listener = listener;
		this.res = res;
	}

	@Override
	public final void run() {
		listener.onResult(1000,res.getData());
	}
}
