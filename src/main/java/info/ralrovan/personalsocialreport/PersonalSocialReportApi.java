/*
 * Drives a city-based report flow through one shared instance. setAppKey stores and verifies the
 * key, and getAllCity and getInputForm fetch configuration through ReportApi with callbacks that
 * receive this instance. getInputForm resets cookies, both request lists and the check-code state
 * before it fetches a city's config. initUrl must run before getSocialReport or
 * getAndUploadSocialInfo, because both do nothing while mRequestHelper is null.
 */
package info.ralrovan.personalsocialreport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import info.ralrovan.personalsocialreport.other.CheckCodeWebListener;
import info.ralrovan.personalsocialreport.other.CityCallback;
import info.ralrovan.personalsocialreport.other.ReportApi;
import info.ralrovan.personalsocialreport.other.ReportCallback2;
import info.ralrovan.personalsocialreport.other.ReportWebViewClient2;
import info.ralrovan.personalsocialreport.other.BeanRequest;
import info.ralrovan.personalsocialreport.other.SocialReportCallback;
import info.ralrovan.personalsocialreport.other.SocialWebListener;
import info.ralrovan.personalsocialreport.other.WebLoginListener;
import info.ralrovan.personalsocialreport.utils.Tools;
import info.ralrovan.personalsocialreport.webview.WebViewRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalSocialReportApi {
	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread, where WebView
	 * work must happen.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper());
	private WebViewRequestHelper mRequestHelper;
	public String mCheckCodeUrl;
	public WebView mWebCheckCode;
	/**
	 * Raw lists of BeanRequest items. initUrl reads index 0 of the login list, getSocialReport
	 * passes the whole login list on, and getInputForm clears both lists.
	 */
	public List mLoginRequestList = new ArrayList();
	public List mSocialRequestList = new ArrayList();
	/**
	 * Holds 0 until getSocialReport starts a login request, then the current time in milliseconds.
	 */
	public long requestTime = 0;
	private static PersonalSocialReportApi instance;

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static PersonalSocialReportApi getInstance() {
		if (instance == null) {
			instance = new PersonalSocialReportApi();
		}
		return instance;
	}

	public void setAppKey(Context context, String appKey,
			final PersonalSocialReportListener listener) {
		// Bad input returns silently, so the listener gets no callback at all in that case.
		if (context == null || TextUtils.isEmpty(appKey) || listener == null) {
			return;
		}
		// The key is stored through Tools before verification starts.
		Tools.setAppKey(appKey);
		ReportApi.getInstance().verifyAppKey(context,
				new SocialReportCallback(this, listener));
	}

	public void getAllCity(Context context, PersonalSocialReportListener listener) {
		if (context == null || listener == null) {
			return;
		}
		ReportApi.getInstance().fetchBaseConfig(context, new ReportCallback2(this, listener));
	}

	public void getInputForm(Context context, String cityCode, PersonalSocialReportListener listener) {
		if (context == null || listener == null) {
			return;
		}
		// Starts a new city from a clean state: session cookies, the previous city's requests and
		// the check-code view are dropped before the new config is fetched.
		clearCookie(context);
		mLoginRequestList.clear();
		mSocialRequestList.clear();
		mWebCheckCode = null;
		mCheckCodeUrl = "";
		ReportApi.getInstance().fetchConfig(context, cityCode,
				new CityCallback(this, listener));
	}

	/**
	 * 初始化者登录时的验证码
	 * 
	 * @param url
	 *            验证码地址
	 * @return 获取验证码
	 */
	public WebView getWebCheckCode(Context context, String url) {
		// A missing context returns null and leaves state unchanged. Otherwise the URL and a new
		// WebView replace any earlier ones, and the view is returned for the caller to display.
		if (context == null) {
			return null;
		}
		mCheckCodeUrl = url;
		mWebCheckCode = new WebView(context);
		mWebCheckCode.setWebViewClient(new ReportWebViewClient2(this, (byte) 0));
		return mWebCheckCode;
	}

	/**
	 * 初始者登录打入的地址
	 */
	public void initUrl(Context context, PersonalSocialReportListener listener) {
		// Unlike the other entry points, this one does not check the listener for null.
		if (context == null) {
			return;
		}
		mRequestHelper = new WebViewRequestHelper(context);
		mRequestHelper.mCompleteScript = Tools.getStringFormAssets(context,
				"kc_psr_completeScript.txt");
		// Throws IndexOutOfBoundsException when mLoginRequestList is empty, so the login requests
		// must already be filled in.
		BeanRequest request = (BeanRequest) mLoginRequestList.get(0);
		// 验证码
		mRequestHelper.initLoginUrl(request, new CheckCodeWebListener(this,
				listener));
	}

	/**
	 * 请求获取社保和用户填写的表单信息
	 * 
	 * @param params
	 */
	public void getSocialReport(Context context, HashMap params,
			PersonalSocialReportListener listener) {
		if (context == null || listener == null || params == null) {
			return;
		}
		// Skipped entirely until initUrl has created the helper.
		if (mRequestHelper != null) {
			// Form parameters go into Tools before the login request begins.
			Tools.setFormsParam(params);
			requestTime = System.currentTimeMillis();
			// 开始请求
			mRequestHelper.doLoginRequest(mLoginRequestList,
					new WebLoginListener(this, context, listener));
		}
	}

	private void clearCookie(Context context) {
		try {
			// CookieSyncManager has to be created before getInstance is called. Any failure here
			// is only logged.
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取与上传社保
	 */
	public final void getAndUploadSocialInfo(final Context context,
			final PersonalSocialReportListener listener) {
		// Same guard as getSocialReport: nothing is requested before initUrl has run.
		if (mRequestHelper != null) {
			mRequestHelper.doSocialRequest(mSocialRequestList,
					new SocialWebListener(this, context, listener));
		}
	}
}
