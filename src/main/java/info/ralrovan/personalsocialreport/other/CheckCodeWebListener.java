/*
 * Receives the outcomes of a check-code page load from the WebView and posts each one as a task to
 * the API's handler, so the caller's listener is called on that handler's thread. Success loads
 * the image through CheckCodeLoadTask. Failures and alerts report their text with code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportApi;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;
import info.ralrovan.personalsocialreport.webview.WebViewListener;

/**
 * 验证码请求回调页面
 *
 */
public final class CheckCodeWebListener implements WebViewListener{

	/**
	 * Package-visible so CheckCodeLoadTask can reach the WebView and URL held by the API.
	 */
	PersonalSocialReportApi api;

	private final PersonalSocialReportListener listener;

	public CheckCodeWebListener(PersonalSocialReportApi api,PersonalSocialReportListener listener){
		this.api = api;
		this.listener = listener;
	}

	@Override
	public final void onSucceed(String json) {
		api.mHandler.post(new CheckCodeLoadTask(this, listener));
	}

	@Override
	public final void onFailed(String error) {
		api.mHandler.post(new WebFailTask(this, listener, error));
	}

	@Override
	public final void onAlertBack(String url) {
		api.mHandler.post(new AlertTask(this, listener, url));
	}
}
