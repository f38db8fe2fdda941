package info.ralrovan.personalsocialreport.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SocialWebViewClient extends WebViewClient {
	final WebViewRequestHelper helper;
	
	SocialWebViewClient(WebViewRequestHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LOG.e("onPageStarted", url);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		LOG.e("SocialWebViewClient shouldOverrideUrlLoading", url);
		if (url.startsWith("http://localhost:8080/pageBack.action")) {
			helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
			String data = Tools.getDataFormUrl(url);
			LOG.e("pageBack.action", data);
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					JSONObject paths = jsonObject.getJSONObject("paths");

					BeanPageBack beanPageBack = new BeanPageBack();
					beanPageBack.page = paths.optInt("page");
					beanPageBack.total = paths.optInt("total");
					beanPageBack.url = paths.optString("url");
					beanPageBack.endUrl = paths.optString("endUrl");
					beanPageBack.endTag = paths.optString("endTag");
					beanPageBack.delayTime = paths.optLong("delayTime");
					beanPageBack.name = paths.optString("name");
					beanPageBack.script = paths.optString("script");
					beanPageBack.fileType = paths.optString("file");
					beanPageBack.include = paths.optString("include");
					beanPageBack.exclusive = paths.optString("exclusive");
					beanPageBack.completeScript = paths.optString("completeScript");

					helper.mSocialPageBackList.add(beanPageBack);

					if (beanPageBack.total != 1) {
						if (beanPageBack.page == beanPageBack.total) {
							// 重置参数
							helper.mSocialCurrentPage = 0;
							helper.mSocialpagination = true;

							String url1 = ((BeanPageBack) helper.mSocialPageBackList.get(helper.mSocialCurrentPage)).url;
							if (!TextUtils.isEmpty(url1)) {
								helper.loadUrl(null, url1);
							} else {
								helper.executeJs(((BeanPageBack) helper.mSocialPageBackList.get(helper.mSocialCurrentPage)).script);
							}
						}
					} else {
						helper.mSocialpagination = false;
						helper.mSocialJsObject.showSource("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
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
			String data = Tools.getDataFormUrl(url);
			LOG.e("SocialWebViewClient", "pageComplete.action");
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
								helper.mSocialJsObject.showSource(finalHtml);
							}
						}, 1000);
					} else {
						view.postDelayed(new Runnable() {

							@Override
							public void run() {
								view.loadUrl("javascript:window.socialObject.showSource(document.getElementsByTagName('html')[0].innerHTML);");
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
			if (helper.mSocialpagination && helper.mSocialPageBackList.size() > 0) {
				final BeanPageBack b = (BeanPageBack) helper.mSocialPageBackList.get(helper.mSocialCurrentPage);
				if (!TextUtils.isEmpty(b.completeScript)) {
					b.completeScript = helper.mCompleteScript + b.completeScript;
					helper.executeJs(b.completeScript);
					b.completeScript = "";
					return true;
				}
			}
			
			if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyCompleteScript)) {
				helper.mCurrentRequest.verifyCompleteScript = helper.mCompleteScript + helper.mCurrentRequest.verifyCompleteScript;
				helper.executeJs(helper.mCurrentRequest.verifyCompleteScript);
				helper.mCurrentRequest.verifyCompleteScript = "";
			} else {
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						view.loadUrl("javascript:window.socialObject.showSource(document.getElementsByTagName('html')[0].innerHTML);");
					}
				}, 1000);
			}
		} else {
			helper.loadUrl(view, url);
		}

		return true;
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public final void onPageFinished(final WebView view, String url) {
		helper.mEndUrl_social = url;
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				helper.onPageFinished_social();
			}
		}, 1000);
		
		super.onPageFinished(view, url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
		helper.onFailed("url:" + failingUrl + " description:" + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
