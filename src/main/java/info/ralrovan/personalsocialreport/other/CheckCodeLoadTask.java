/*
 * Runnable posted when the check-code page request succeeds. It renders the check-code image URL
 * as a centred 25-pixel-high image inside the API's check-code WebView, then reports code 1000.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.TextUtils;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 验证码请求成功
 *
 */
final class CheckCodeLoadTask implements Runnable{
	private CheckCodeWebListener api;
	private final PersonalSocialReportListener listener;

	CheckCodeLoadTask(CheckCodeWebListener checkCodeListener,PersonalSocialReportListener listener){
		this.api = checkCodeListener;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Skipped when there is no WebView or no URL, but the listener is still told 1000.
		if(api.api.mWebCheckCode != null && !TextUtils.isEmpty(api.api.mCheckCodeUrl)){

			String html = "<div style=\"text-align:center\"><img src=\"" +
		            api.api.mCheckCodeUrl + "\" height=\"25\" /></div>";

		    int len = api.api.mCheckCodeUrl.length();
		    int start = api.api.mCheckCodeUrl.indexOf("://") +3;
		    // The slash search starts at index 10, after the "://" of http or https, so it finds
		    // the slash that ends the host.
		    int end = api.api.mCheckCodeUrl.indexOf('/',10);
		    String baseUrl = api.api.mCheckCodeUrl;
		    if( start > 0 &&
		        start < len &&
		        end > start &&
		        end < len){

		        baseUrl = api.api.mCheckCodeUrl.substring(start,end);
		    }

			api.api.mWebCheckCode.
		        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
		}

		if(listener != null){
			listener.onResult(1000,"");
		}
	}
}
