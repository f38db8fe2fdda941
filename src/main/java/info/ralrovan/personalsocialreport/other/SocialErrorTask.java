/*
 * Runnable posted by SocialWebListener when fetching the user's social information page fails; the
 * listener receives the error text with code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 用户个人基本信息失败
 *
 */
final class SocialErrorTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	SocialErrorTask(SocialWebListener owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onResult(1003,message);
	}
}
