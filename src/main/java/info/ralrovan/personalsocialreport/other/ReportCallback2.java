/*
 * Handles the province list reply by posting a task to the API's handler. On success it posts
 * SuccessResultTask, which returns the province JSON with 1000; on failure it posts FailResultTask
 * with the error and 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportApi;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 拉取省份列表的回调
 *
 */
public final class ReportCallback2 implements ReportCallback{
	
	private PersonalSocialReportApi api;
	private final PersonalSocialReportListener listener;
	
	public ReportCallback2(PersonalSocialReportApi api,PersonalSocialReportListener listener){
		this.api = api;
		this.listener = listener;
	}
	
	@Override
	public final void onResponse(BaseResponse response) {
		// The cast assumes the request parses into a ProvinceResponse; any other type throws
		// ClassCastException.
		ProvinceResponse provinceResponse = (ProvinceResponse)response;
		api.mHandler.post(new SuccessResultTask(this,listener,provinceResponse));
	}

	@Override
	public final void onError(String e) {
		//失败
		api.mHandler.post(new FailResultTask(this,listener,e));
	}
}
