package info.ralrovan.personalsocialreport.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import info.ralrovan.personalsocialreport.other.BeanRequest;
import info.ralrovan.personalsocialreport.utils.LOG;

final class LoginJsObject {
	final WebViewRequestHelper helper;
	
	LoginJsObject(WebViewRequestHelper helper) {
		this.helper = helper;
	}
	
	@JavascriptInterface
	public final void showSource(final String source) {
		LOG.e("showSource", "LoginJsObject");
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);

		if (!TextUtils.isEmpty(source)) {
			helper.mHtmlSource = source;
		}

		if(helper.mIsStartUrl){
			if (!TextUtils.isEmpty(helper.mCurrentRequest.startEndTag) && !source.contains(helper.mCurrentRequest.startEndTag)) {
				LOG.e("showSource", "start_endTag fail!");
				return;
			} else {
				helper.mIsStartUrl = false;
			}
		}
		
		if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyEndTag) && !source.contains(helper.mCurrentRequest.verifyEndTag)) {
			LOG.e("showSource", "verify_endTag fail!");
			return;
		}

		boolean isLoginSucceed = true;
		if(helper.mCurrentRequest.needVerify && !TextUtils.isEmpty(source)){
			if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyInclude)) {
				isLoginSucceed = source.contains(helper.mCurrentRequest.verifyInclude);
			}
			if(!TextUtils.isEmpty(helper.mCurrentRequest.verifyExclusive)){
				isLoginSucceed = isLoginSucceed && !source.contains(helper.mCurrentRequest.verifyExclusive);
			}
			
			if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyScript)) {
				helper.executeJs(helper.mCurrentRequest.verifyScript);
				return;
			}
		}
		
		if(!TextUtils.isEmpty(helper.mCurrentRequest.cleanScript) && helper.mLoginCurrentIndex > 0){
			helper.executeJs(helper.mCurrentRequest.cleanScript);
			helper.mCurrentRequest.cleanScript = "";
			return;
		}
		
		helper.mLoginCurrentIndex++;
		helper.mIsStartUrl = true;
		LOG.e("test", "mLoginCurrentIndex=" + helper.mLoginCurrentIndex);
		LOG.e("test", "mLoginRequestList.size()=" + helper.mLoginRequestList.size());
		if(helper.mLoginCurrentIndex < helper.mLoginRequestList.size()){
			helper.mCurrentRequest = null;
			helper.mCurrentRequest = (BeanRequest) helper.mLoginRequestList.get(helper.mLoginCurrentIndex);
		}else{
			if(isLoginSucceed){
				helper.onSucceed("");
			}else{
                LOG.e("LoginWebViewHelper", "登陆校验失败！");
                helper.onFailed(source);
			}
			return;
		}


		if (!TextUtils.isEmpty(helper.mCurrentRequest.startUrl)) {
			helper.mHandler.post(new Runnable() {

				@Override
				public void run() {
					helper.loadUrl(null, helper.mCurrentRequest.startUrl);
				}
			});
		} else {
			helper.mHandler.post(new Runnable() {

				@Override
				public void run() {
					helper.mLoginJsObject.showSource(helper.mHtmlSource);
				}
			});
		}
	}
}
