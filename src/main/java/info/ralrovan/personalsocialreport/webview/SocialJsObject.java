package info.ralrovan.personalsocialreport.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import info.ralrovan.personalsocialreport.other.BeanRequest;
import info.ralrovan.personalsocialreport.utils.LOG;

import org.json.JSONObject;

final class SocialJsObject {
	final WebViewRequestHelper helper;
	
	SocialJsObject(WebViewRequestHelper helper) {
		this.helper = helper;
	}
	
	@JavascriptInterface
	public final void showSource(final String source) {
		LOG.e("showSource", "SocialJsObject");
		helper.mHandler.removeMessages(WebViewRequestHelper.MSG_TIMEOUT);
		
		boolean isLoadSucceed = true;

		if (!TextUtils.isEmpty(source)) {
			helper.mHtmlSource = source;
		}
		
		if(helper.mIsStartUrl){
			if (!TextUtils.isEmpty(helper.mCurrentRequest.startEndTag) && !source.contains(helper.mCurrentRequest.startEndTag)) {
				LOG.e("showSource", "start_endTag fail!");
				return;
			}else{
				helper.mIsStartUrl = false;
			}
		}else{
			if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyEndTag) && !source.contains(helper.mCurrentRequest.verifyEndTag)) {
				LOG.e("showSource", "verify_endTag fail!");
				return;
			}
		}
		
		if (!TextUtils.isEmpty(source)) {
			if(helper.mCurrentRequest.needVerify ){
				if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyInclude)) {
					isLoadSucceed = source.contains(helper.mCurrentRequest.verifyInclude);
				}
				if(!TextUtils.isEmpty(helper.mCurrentRequest.verifyExclusive)){
					isLoadSucceed = isLoadSucceed && !source.contains(helper.mCurrentRequest.verifyExclusive);
				}

				if (!TextUtils.isEmpty(helper.mCurrentRequest.verifyScript)) {
					helper.executeJs(helper.mCurrentRequest.verifyScript);
					return;
				}
			}
			
			try {
				JSONObject jsonObject2 = new JSONObject();
				
				if(helper.mSocialpagination && helper.mSocialPageBackList.size() > 0){
					jsonObject2.put("name", ((BeanPageBack)helper.mSocialPageBackList.get(helper.mSocialCurrentPage)).name);
				}else{
					jsonObject2.put("name", helper.mCurrentRequest.requestName);
				}
				
				if (!TextUtils.isEmpty(helper.mCurrentRequest.resultKey)) {
					jsonObject2.put(helper.mCurrentRequest.resultKey, source);
				} else {
					jsonObject2.put("html", source);
				}

				jsonObject2.put("status", isLoadSucceed);
				jsonObject2.put("code", "utf-8");

				helper.mSocialjsonArray.put(jsonObject2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(helper.mCurrentRequest.cleanScript)) {
			helper.executeJs(helper.mCurrentRequest.cleanScript);
			helper.mCurrentRequest.cleanScript = null;
			return;
		}
		
		if (helper.mSocialpagination) {
			if(helper.mSocialCurrentPage < helper.mSocialPageBackList.size()){
				helper.mSocialCurrentPage++;
				LOG.e("test", "mSocialCurrentPage=" + helper.mSocialCurrentPage);
				if(helper.mSocialCurrentPage < helper.mSocialPageBackList.size()){
					helper.mHandler.post(new Runnable() {
						public void run() {
							String url = ((BeanPageBack)helper.mSocialPageBackList.get(helper.mSocialCurrentPage)).url;
							if (!TextUtils.isEmpty(url)) {
								// 执行第一个Url
								helper.loadUrl(null, url);
							} else {
								helper.executeJs(((BeanPageBack)helper.mSocialPageBackList.get(helper.mSocialCurrentPage)).script);
							}
						}
					});

					return;
				}
			}
		}
		
		helper.mSocialCurrentIndex++;
		helper.mIsStartUrl = true;
		LOG.e("test", "mSocialCurrentIndex=" + helper.mSocialCurrentIndex);
		LOG.e("test", "mSocialRequestList.size()=" + helper.mSocialRequestList.size());
		if(helper.mSocialCurrentIndex < helper.mSocialRequestList.size()){
			LOG.e("SocialWebViewHelper", "SocialRequestList:" + helper.mSocialCurrentIndex);
			helper.mCurrentRequest = null;
			helper.mCurrentRequest = (BeanRequest) helper.mSocialRequestList.get(helper.mSocialCurrentIndex); 
			helper.mSocialpagination = helper.mCurrentRequest.pagination;
			helper.mSocialPageBackList.clear();
		}else{
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("data", helper.mSocialjsonArray);

				helper.onSucceed(jsonObject2.toString());// 返回结果
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		if (!TextUtils.isEmpty(helper.mCurrentRequest.startUrl)) {
			helper.mHandler.post(new Runnable() {

				@Override
				public void run() {
					helper.loadUrl(null, helper.mCurrentRequest.startUrl);// 执行第一个Url
					LOG.e("loadUrl", helper.mCurrentRequest.startUrl);
				}
			});
		} else if (!TextUtils.isEmpty(helper.mCurrentRequest.cleanScript)) {
			helper.mHandler.post(new Runnable() {

				@Override
				public void run() {
					helper.mSocialJsObject.showSource("");
				}
			});
		} else {
			helper.mHandler.post(new Runnable() {

				@Override
				public void run() {
					helper.mSocialJsObject.showSource(helper.mHtmlSource);// 执行第一个Url清理js
				}
			});
		}
	}
}
