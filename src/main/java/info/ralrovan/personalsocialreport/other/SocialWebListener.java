/*
 * Receives the outcome of loading the user's social information page. On success it converts the
 * API's stored start time into an elapsed duration and uploads the page JSON through ReportApi,
 * which replies through SocialCallback. On failure it posts SocialErrorTask. Alerts are ignored.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;

import info.ralrovan.personalsocialreport.PersonalSocialReportApi;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;
import info.ralrovan.personalsocialreport.webview.WebViewListener;

/**
 * 用户信息请求回调
 *
 */
public final class SocialWebListener implements WebViewListener{

	PersonalSocialReportApi api;

	private final PersonalSocialReportListener listener;

	private final Context context;

	public SocialWebListener(PersonalSocialReportApi api,Context context,PersonalSocialReportListener listener){
		this.api = api;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public final void onSucceed(String json) {
		//获取用户信息成功，执行结果的上传操作
	    api.requestTime = System.currentTimeMillis() - api.requestTime;
		ReportApi.getInstance().uploadSocial(context, api.requestTime, json.getBytes(), new SocialCallback(this, listener));
	}

	@Override
	public final void onFailed(String error) {
		//获取用户信息失败
		api.mHandler.post(new SocialErrorTask(this, listener, error));
	}

	@Override
	public final void onAlertBack(String msg) {
	}
}
