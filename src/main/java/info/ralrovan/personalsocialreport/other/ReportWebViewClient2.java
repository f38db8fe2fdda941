/*
 * WebViewClient for the report pages that keeps every link navigation inside the same WebView and
 * stops loading when the SSL certificate check fails.
 */
package info.ralrovan.personalsocialreport.other;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.ralrovan.personalsocialreport.PersonalSocialReportApi;

/**
 * 加载网页的Client
 *
 */
public final class ReportWebViewClient2 extends WebViewClient {

	private ReportWebViewClient2(PersonalSocialReportApi owner){
	}

	public ReportWebViewClient2(PersonalSocialReportApi owner,byte empty) {
		this(owner);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		// 网页内的所有链接都在webkit中跳转，不通过手机自己的浏览器
		view.loadUrl(url);
		// Returning true after loadUrl tells the WebView the app handled the URL itself, so no
		// external browser is launched.
		return true;
	}

	/**
	 * cancel() abandons the load instead of going on past the certificate error.
	 */
	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    // 证书校验失败时不继续加载
			handler.cancel();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		view.loadUrl("");
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
