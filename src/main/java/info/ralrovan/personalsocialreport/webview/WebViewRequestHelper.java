package info.ralrovan.personalsocialreport.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import info.ralrovan.personalsocialreport.other.BeanRequest;
import info.ralrovan.personalsocialreport.other.ReportApi;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class WebViewRequestHelper {

	Context mContext;

	WebView mWebView = null;

	WebViewListener mListener;

	final static int MSG_DOWNLOAD = 1;
	final static int MSG_TIMEOUT = 2;

	// login
	LoginJsObject mLoginJsObject;
	List mLoginRequestList = new ArrayList();
	BeanRequest mCurrentRequest = new BeanRequest();
	int mLoginCurrentIndex = 0;
	String mHtmlSource = "";
	boolean mIsStartUrl = true;
	HashMap mGlobalParamsMap = new HashMap();
	// 是否已回调监听
	boolean mListenerCallback = false;
	//保存登录后url
	String mEndUrl_login;
	// 拼接在完成脚本之前的公共js
	public String mCompleteScript = "";

	private ArrayList mHistoryUrlList = new ArrayList();

	// social
	List mSocialRequestList = new ArrayList();
	int mSocialCurrentIndex = 0;

	SocialJsObject mSocialJsObject;
	JSONArray mSocialjsonArray = new JSONArray();

	List mSocialPageBackList = new ArrayList();
	int mSocialCurrentPage = 0;
	boolean mSocialpagination = false;

	String mEndUrl_social;
	
	private static final int TIME_OUT = 30*1000;
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNLOAD:
				String url = (String) msg.obj;
				loadUrl(null, url);
				break;
			case MSG_TIMEOUT:
				LOG.e("test", "time out!");
				onFailed("time out!");
				//上报错误信息
				String requestName = mCurrentRequest.requestName;
				String url1 = (String) msg.obj;
				ReportApi.getInstance().uploadErrorMsg(mContext, requestName, 1003, url1.getBytes(), null);
				break;
			default:
				break;
			}
		}
	};

	public WebViewRequestHelper(Context context) {
		mContext = context;
		initWebView();
	}

	private void initWebView() {
		if (mWebView == null) {
			mWebView = WebViewTools.createWebView(mContext);
			// 登录
			mLoginJsObject = new LoginJsObject(this);
			mWebView.addJavascriptInterface(mLoginJsObject, "loginObject");

			// 抓取
			mSocialJsObject = new SocialJsObject(this);
			mWebView.addJavascriptInterface(mSocialJsObject, "socialObject");

			// 打印日志
			LogJsObject logJsObject = new LogJsObject(this);
			mWebView.addJavascriptInterface(logJsObject, "log");

			MyWebChromeClient mwcc = new MyWebChromeClient(this);
			mWebView.setWebChromeClient(mwcc);
		}
	}

	// 初始化第一个Url
	public void initLoginUrl(BeanRequest r, WebViewListener listener) {
		mListener = listener;

		mWebView.setWebViewClient(null);
		InitWebViewClient legentWebViewClient = new InitWebViewClient(this);
		mWebView.setWebViewClient(legentWebViewClient);
		mCurrentRequest = r;
		mIsStartUrl = true;
		mListenerCallback = false;
		mHistoryUrlList.clear();
		loadUrl(null, mCurrentRequest.startUrl);
	}

	// 执行登录请求
	public void doLoginRequest(List requestList, WebViewListener listener) {
		if (requestList == null || requestList.size() <= 0 || listener == null) {
			LOG.e("doLoginRequest", "requestList null!");
			return;
		}

		mLoginRequestList.clear();
		mLoginRequestList.addAll(requestList);

		mListener = listener;

		mWebView.setWebViewClient(null);
		LoginWebViewClient legentWebViewClient = new LoginWebViewClient(this);
		mWebView.setWebViewClient(legentWebViewClient);
		mListenerCallback = false;
		mLoginCurrentIndex = 0;
		mCurrentRequest = null;
		mCurrentRequest = (BeanRequest) mLoginRequestList.get(mLoginCurrentIndex);
		// 执行第一个Url清理js
		executeJs(mCurrentRequest.cleanScript);
		mCurrentRequest.cleanScript = "";
	}

	private void loadUrl(String url) {
		loadUrl(null, url);
	}

	final void loadUrl(WebView webView, String url) {
		if (TextUtils.isEmpty(url)) {
			LOG.e("loadUrl", "js null!");
			return;
		}

		String resultUrl = replaceAllParam(url);
		sendMsgTimeOut(resultUrl);
		LOG.e("loadUrl", resultUrl);
		if (webView != null) {
			webView.loadUrl(resultUrl);
		} else if (mWebView != null) {
			mWebView.loadUrl(resultUrl);
		}
	}

	final void onFailed(final String url) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mWebView != null) {
					mWebView.stopLoading();
					mWebView.destroy();
					if (!mListenerCallback) {
						mListenerCallback = true;
						mListener.onFailed(url);
					}
				}
			}
		});
	}

	final void onSucceed(final String res) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mListenerCallback) {
					mListenerCallback = true;
					mListener.onSucceed(res);
				}
			}
		},2000);
	}

	final void onAlertBack(String res) {
		if (!mListenerCallback) {
			mListenerCallback = true;
			mListener.onAlertBack(res);
		}
	}
	

	// 发送超时消息，超时后按失败处理
	final void sendMsgTimeOut(String url) {
		mHandler.removeMessages(MSG_TIMEOUT);
		Message msg = mHandler.obtainMessage(MSG_TIMEOUT);
		msg.obj = url;
		mHandler.sendMessageDelayed(msg, TIME_OUT);
	}
	

	final void executeJs(final String js) {
		if (TextUtils.isEmpty(js)) {
			LOG.e("executeJs", "js null!");
			return;
		}
		// 替换参数
		final String resultJs = replaceAllParam(js);
		sendMsgTimeOut(resultJs);
		mHandler.post(new Runnable() {
			public void run() {
				LOG.e("executeJs", resultJs);
				mIsStartUrl = false;
				mWebView.loadUrl("javascript:" + resultJs);
			}
		});
	}

	// 替换参数
	private String replaceAllParam(String url) {
		String tempJs = WebViewTools.replaceUrl(mGlobalParamsMap, url);
		HashMap paramsMap = Tools.getFormsParam();
		String resultJs = WebViewTools.replaceJs(paramsMap, tempJs);
		return resultJs;
	}

	final void onPageFinished_login() {
		LOG.e("LoginWebViewClient onPageFinished", mEndUrl_login);
		if (mHistoryUrlList.contains(mEndUrl_login) && !mCurrentRequest.allowRepeatUrl) {
			LOG.e("LoginWebViewClient", "mHistoryUrlList.contains():" + mEndUrl_login);
			return;
		} else {
			mHistoryUrlList.add(mEndUrl_login);
		}

		long delayTime = 0;


		if(mIsStartUrl) {
			if (!TextUtils.isEmpty(mCurrentRequest.startEndUrl) && !mEndUrl_login.contains(mCurrentRequest.startEndUrl)) {
				LOG.e("mCurrentRequest.start_endUrl", mCurrentRequest.startEndUrl);
				LOG.e("onPageFinished", mEndUrl_login);
				LOG.e("LoginWebViewClient", "start_endUrl fail!");
				return;
			}

			mHandler.removeMessages(MSG_TIMEOUT);

			delayTime = mCurrentRequest.startDelayTime;

			if (delayTime < 500) {
				delayTime = 500;
			}

			if (!TextUtils.isEmpty(mCurrentRequest.startCompleteScript)) {
				mCurrentRequest.startCompleteScript = mCompleteScript + mCurrentRequest.startCompleteScript;
				executeJs(mCurrentRequest.startCompleteScript);
				mCurrentRequest.startCompleteScript = "";
				return;
			}
		}else{
			if (!TextUtils.isEmpty(mCurrentRequest.verifyEndUrl) && !mEndUrl_login.contains(mCurrentRequest.verifyEndUrl)) {
				LOG.e("mCurrentRequest.verify_endUrl", mCurrentRequest.verifyEndUrl);
				LOG.e("onPageFinished", mEndUrl_login);
				LOG.e("LoginWebViewClient", "verify_endUrl fail!");
				return;
			}

			mHandler.removeMessages(MSG_TIMEOUT);

			delayTime = mCurrentRequest.verifyDelayTime;

			if (delayTime < 500) {
				delayTime = 500;
			}

			if (!TextUtils.isEmpty(mCurrentRequest.verifyCompleteScript)) {
				mCurrentRequest.verifyCompleteScript = mCompleteScript + mCurrentRequest.verifyCompleteScript;
				executeJs(mCurrentRequest.verifyCompleteScript);
				mCurrentRequest.verifyCompleteScript = "";
				return;
			}
		}

		if (delayTime < 500) {
			delayTime = 500;
		}

		LOG.e("test", "delayTime=" + delayTime);
		mWebView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:window.loginObject.showSource(document.getElementsByTagName('html')[0].innerHTML);");
				sendMsgTimeOut(mEndUrl_login);
			}
		}, delayTime);
		
	}


	// 执行抓取请求
	public void doSocialRequest(final List requestList, WebViewListener listener) {
		if (requestList == null || requestList.size() <= 0 || listener == null) {
			LOG.e("doSocialRequest", "requestList null!");
			return;
		}

		mSocialRequestList.clear();
		mSocialRequestList.addAll(requestList);
		mListener = listener;

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.setWebViewClient(null);
				SocialWebViewClient legentWebViewClient = new SocialWebViewClient(WebViewRequestHelper.this);
				mWebView.setWebViewClient(legentWebViewClient);
				mListenerCallback = false;
				mSocialCurrentIndex = 0;
				mCurrentRequest = null;
				mCurrentRequest = (BeanRequest) mSocialRequestList.get(mSocialCurrentIndex);
				if (!TextUtils.isEmpty(mCurrentRequest.startUrl)) {
					// 执行第一个Url
					mIsStartUrl = true;
					loadUrl(null, mCurrentRequest.startUrl);
				} else {
					// 执行第一个Url清理js
					mIsStartUrl = true;
					mSocialJsObject.showSource(mHtmlSource);
				}
			}
		});
	}

	final void onPageFinished_social() {
		LOG.e("SocialWebViewClient onPageFinished", mEndUrl_social);
		if (mHistoryUrlList.contains(mEndUrl_social) && !mCurrentRequest.allowRepeatUrl) {
			LOG.e("SocialWebViewClient", "mHistoryUrlList.contains():" + mEndUrl_social);
			return;
		} else {
			mHistoryUrlList.add(mEndUrl_social);
		}

		long delayTime = 0;

		if (mIsStartUrl) {
			//初始时需要校验起始页的url
			if (!TextUtils.isEmpty(mCurrentRequest.startEndUrl) && !mEndUrl_social.contains(mCurrentRequest.startEndUrl)) {
				LOG.e("mCurrentRequest.start_endUrl", mCurrentRequest.startEndUrl);
				LOG.e("onPageFinished", mEndUrl_social);
				LOG.e("SocialWebViewClient", "start_endUrl fail!");
				return;
			}

			mHandler.removeMessages(MSG_TIMEOUT);

			delayTime = mCurrentRequest.startDelayTime;
			if (delayTime < 500) {
				delayTime = 500;
			}
			if (!TextUtils.isEmpty(mCurrentRequest.startCompleteScript)) {
				mWebView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCurrentRequest.startCompleteScript = mCompleteScript + mCurrentRequest.startCompleteScript;
						executeJs(mCurrentRequest.startCompleteScript);
						mCurrentRequest.startCompleteScript = "";
					}
				}, delayTime);
				return;
			}
		} else {
			if (!TextUtils.isEmpty(mCurrentRequest.verifyEndUrl) && !mEndUrl_social.contains(mCurrentRequest.verifyEndUrl)) {
				LOG.e("mCurrentRequest.verify_endUrl", mCurrentRequest.verifyEndUrl);
				LOG.e("onPageFinished", mEndUrl_social);
				LOG.e("SocialWebViewClient", "verify_endUrl fail!");
				return;
			}

			mHandler.removeMessages(MSG_TIMEOUT);

			delayTime = mCurrentRequest.verifyDelayTime;
			if (delayTime < 500) {
				delayTime = 500;
			}
			if (!TextUtils.isEmpty(mCurrentRequest.verifyCompleteScript)) {
				mWebView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCurrentRequest.verifyCompleteScript = mCompleteScript + mCurrentRequest.verifyCompleteScript;
						executeJs(mCurrentRequest.verifyCompleteScript);
						mCurrentRequest.verifyCompleteScript = "";
					}
				}, delayTime);
				return;
			}
		}

		if (mSocialpagination && mSocialPageBackList.size() > 0 && mSocialCurrentPage < mSocialPageBackList.size()) {
			final BeanPageBack b = (BeanPageBack) mSocialPageBackList.get(mSocialCurrentPage);
			delayTime = b.delayTime;
			if (delayTime < 500) {
				delayTime = 500;
			}
			if (!TextUtils.isEmpty(b.completeScript)) {
				mWebView.postDelayed(new Runnable() {

					@Override
					public void run() {
						b.completeScript = mCompleteScript + b.completeScript;
						executeJs(b.completeScript);
						b.completeScript = "";
					}
				}, delayTime);

				return;
			}
		}

		if (delayTime < 500) {
			delayTime = 500;
		}

		LOG.e("test", "delayTime=" + delayTime);

		mWebView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:window.socialObject.showSource(document.getElementsByTagName('html')[0].innerHTML);");
				sendMsgTimeOut(mEndUrl_social);
			}
		}, delayTime);
		
	}
}
