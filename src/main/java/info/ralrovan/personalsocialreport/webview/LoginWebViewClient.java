package info.ralrovan.personalsocialreport.webview;

import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.ralrovan.personalsocialreport.other.ReportApi;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginWebViewClient extends WebViewClient {
	final WebViewRequestHelper helper;

	LoginWebViewClient(final WebViewRequestHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		LOG.e("LoginWebViewClient shouldOverrideUrlLoading", url);
		if (url.startsWith("http://localhost:8080/alertBack.action")) {
			helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
			String data = Tools.getDataFormUrl(url);
			LOG.e("alertBack", data);
			if(!TextUtils.isEmpty(data)){
				helper.onAlertBack(data);
				//上报错误信息
				ReportApi.getInstance().uploadErrorMsg(helper.mContext, "login", 1001, data.getBytes(), null);
			}
		} else if (url.startsWith("http://localhost:8080/verifyBack.action")) {
			helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
			String data = Tools.getDataFormUrl(url);
			LOG.e("verifyBack", data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				boolean result = jsonObject.optBoolean("result");
				String msg = jsonObject.optString("msg");
				if (result) {
					helper.mCurrentRequest.verifyScript = null;
					helper.mHandler.post(new Runnable() {

						@Override
						public void run() {
							helper.mLoginJsObject.showSource(helper.mHtmlSource);
						}
					});
				} else if (!TextUtils.isEmpty(msg)) {
					helper.onAlertBack(msg);
					//上报错误信息
					ReportApi.getInstance().uploadErrorMsg(helper.mContext, "login", 1002, data.getBytes(), null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (url.startsWith("http://localhost:8080/setGlobalVariableBack.action")) {
			String data = Tools.getDataFormUrl(url);
			LOG.e("setGlobalVariableBack", data);
			try {
				JSONObject jb = new JSONObject(data);
				JSONArray ja = jb.getJSONArray("params");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String key = jo.getString("name");
					String value = jo.getString("value");
					helper.mGlobalParamsMap.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (url.startsWith("http://localhost:8080/pageComplete.action")) {
			helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
			final String data = Tools.getDataFormUrl(url);
			LOG.e("LoginWebViewClient", "pageComplete.action");
			LOG.e("pageComplete", data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				JSONObject param = jsonObject.getJSONObject("param");
				String resultStr = param.optString("result", "true");
				Boolean result = Boolean.parseBoolean(resultStr);
				if (result) {
					String html = param.optString("html", "");
					if (!TextUtils.isEmpty(html)) {
						final String finalHtml = html;
						view.postDelayed(new Runnable() {

							@Override
							public void run() {
								helper.mLoginJsObject.showSource(finalHtml);
							}
						}, 1000);
					} else {
						view.postDelayed(new Runnable() {

							@Override
							public void run() {
								view.loadUrl("javascript:window.loginObject.showSource(document.getElementsByTagName('html')[0].innerHTML);");
							}
						}, 1000);
					}
				} else {
					helper.onFailed("time out!" + "\nrequestName:" + helper.mCurrentRequest.requestName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (url.startsWith("http://localhost:8080/ajax.action")) {
			helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
			if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyCompleteScript)) {
				helper.mCurrentRequest.verifyCompleteScript = helper.mCompleteScript + helper.mCurrentRequest.verifyCompleteScript;
				helper.executeJs(helper.mCurrentRequest.verifyCompleteScript);
				helper.mCurrentRequest.verifyCompleteScript = "";
			} else {
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						view.loadUrl("javascript:window.loginObject.showSource(document.getElementsByTagName('html')[0].innerHTML);");
					}
				}, 1000);
			}
		} else {
			view.loadUrl(url);
		}

		
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public void onPageFinished(final WebView view, String url) {
		helper.mEndUrl_login = url;
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				helper.onPageFinished_login();
			}
		}, 1000);
		
		super.onPageFinished(view, url);
	}

	

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
		helper.onFailed("url:" + failingUrl + " description:" + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
