/*
 * Runnable posted by CityCallback when the configuration request fails; it passes the error text
 * to the listener with result code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 请求配置文件失败
 *
 */
final class CityFailTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final String message;

	CityFailTask(CityCallback owner,PersonalSocialReportListener listener,String message){
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onResult(1003,message);
	}
}
