package info.ralrovan.personalsocialreport.webview;

import android.webkit.JavascriptInterface;

import info.ralrovan.personalsocialreport.utils.LOG;

final class LogJsObject {
	final WebViewRequestHelper helper;
	
	LogJsObject(final WebViewRequestHelper helper) {
		this.helper = helper;
	}
	@JavascriptInterface
	public final void show(String data) {
		LOG.e("LogJsObject", data);
	}
}
