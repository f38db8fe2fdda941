package info.ralrovan.personalsocialreport.webview;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class MyWebChromeClient extends WebChromeClient {
	final WebViewRequestHelper helper;

	MyWebChromeClient(WebViewRequestHelper helper) {
		this.helper = helper;
	}

	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
		result.confirm();
		if (!TextUtils.isEmpty(helper.mCurrentRequest.alertScript)) {
			String resultJs = WebViewTools.replaceJs(helper.mCurrentRequest.alertScript, "msg", message);
			helper.executeJs(resultJs);
		}
		return true;
	}

	public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
		result.confirm();
		if (!TextUtils.isEmpty(helper.mCurrentRequest.alertScript)) {
			String resultJs = WebViewTools.replaceJs(helper.mCurrentRequest.alertScript, "msg", message);
			helper.executeJs(resultJs);
		}
		return true;
	}

	public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
		result.confirm();
		if (!TextUtils.isEmpty(helper.mCurrentRequest.alertScript)) {
			String resultJs = WebViewTools.replaceJs(helper.mCurrentRequest.alertScript, "msg", message);
			helper.executeJs(resultJs);
		}
		return true;
	}
}
