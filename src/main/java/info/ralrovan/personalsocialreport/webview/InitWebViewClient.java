package info.ralrovan.personalsocialreport.webview;

import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class InitWebViewClient extends WebViewClient {
	final WebViewRequestHelper helper;
	
	InitWebViewClient(WebViewRequestHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://localhost:8080/pageComplete.action")) {
			helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
			helper.onSucceed("");
		} else {
			helper.loadUrl(view, url);
		}
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		if (!TextUtils.isEmpty(helper.mCurrentRequest.startEndUrl) && !url.contains(helper.mCurrentRequest.startEndUrl)) {
			return;
		}
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
		if (!TextUtils.isEmpty(helper.mCurrentRequest.startCompleteScript)) {
			helper.mCurrentRequest.startCompleteScript = helper.mCompleteScript + helper.mCurrentRequest.startCompleteScript;
			helper.executeJs(helper.mCurrentRequest.startCompleteScript);
			helper.mCurrentRequest.startCompleteScript = "";
		} else {
			helper.onSucceed("");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
        helper.onFailed("url:" + failingUrl + " description:" + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
}
