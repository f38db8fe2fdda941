/*
 * Runnable posted by ReportCallback2 once the province list arrives; the listener receives the
 * province JSON string with result code 1000.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 拉取省份列表成功
 *
 */
final class SuccessResultTask implements Runnable{

	private final PersonalSocialReportListener listener;
	private final ProvinceResponse provinceResponse;

	SuccessResultTask(ReportCallback2 owner,PersonalSocialReportListener listener,ProvinceResponse provinceResponse){
		this.listener = listener;
		this.provinceResponse = provinceResponse;
	}

	@Override
	public final void run() {
		listener.onResult(1000,provinceResponse.getProvinceJson());
	}
}
