/*
 * Reacts to the outcome of the login page. A successful login makes the API fetch and upload the
 * user's social information with the same listener. A failure posts LoginFailTask and an alert
 * posts AlertFailTask to the API's handler; both report the text with code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;

import info.ralrovan.personalsocialreport.PersonalSocialReportApi;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;
import info.ralrovan.personalsocialreport.webview.WebViewListener;

/**
 * 登陆请求回调页面
 *
 */
public final class WebLoginListener implements WebViewListener{

	private PersonalSocialReportApi api;

	private final PersonalSocialReportListener listener;

	private final Context context;

	public WebLoginListener(PersonalSocialReportApi api,Context context,PersonalSocialReportListener listener){
		this.api = api;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The API is called directly on the calling thread here, while the other two outcomes go
	 * through the handler.
	 */
	@Override
	public final void onSucceed(String json) {
		//登陆成功，执行结果的抓取和上传操作
		api.getAndUploadSocialInfo(context, listener);
	}

	@Override
	public final void onFailed(String error) {
		//登陆失败
		api.mHandler.post(new LoginFailTask(this, listener, error));
	}

	@Override
	public final void onAlertBack(String msg) {
		//提示信息
		api.mHandler.post(new AlertFailTask(this, listener, msg));
	}
}
