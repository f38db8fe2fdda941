/*
 * Handles the reply to the city configuration request by posting a task to the API's handler. On
 * success it posts CityLoadTask, which fills the API's request lists; on failure it posts
 * CityFailTask with the error text.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportApi;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 拉取配置文件回调
 *
 */
public final class CityCallback implements ReportCallback{
	
	final PersonalSocialReportApi api;
	private final PersonalSocialReportListener listener;
	
	public CityCallback(PersonalSocialReportApi api,PersonalSocialReportListener listener){
		this.api = api;
		this.listener = listener;
	}
	
	@Override
	public final void onResponse(BaseResponse response) {
		// The cast assumes the request parses into a SocialConfigResponse; any other type throws
		// ClassCastException.
		SocialConfigResponse configResponse = (SocialConfigResponse)response;
		api.mHandler.post(new CityLoadTask(this,configResponse,listener));
	}

	@Override
	public final void onError(String e) {
		//失败
		api.mHandler.post(new CityFailTask(this,listener,e));
	}
}
