/*
 * Runnable that applies a loaded city configuration on the API's handler thread. It appends the
 * configuration's login and social requests to the API's lists, then returns the forms JSON with
 * 1000, or 1003 with a notice when the city has no forms.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.TextUtils;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 请求配置文件成功
 *
 */
final class CityLoadTask implements Runnable{

	private CityCallback api;
	private final SocialConfigResponse configResponse;
	private final PersonalSocialReportListener listener;

	CityLoadTask(CityCallback owner,SocialConfigResponse configResponse,PersonalSocialReportListener listener){
	    this.api = owner;
		this.configResponse = configResponse;
		this.listener = listener;
	}

	@Override
	public final void run() {
	    // addAll appends, so a later load on the same API keeps the earlier requests as well.
	    api.api.mLoginRequestList.addAll(configResponse.getLoginRequests());
		api.api.mSocialRequestList.addAll(configResponse.getSocialRequests());
		String cityForm = configResponse.getFormsJson();
		if(!TextUtils.isEmpty(cityForm)){
			listener.onResult(1000,cityForm);
		}else{
			listener.onResult(1003,"暂不支持该城市");
		}
	}
}
