/*
 * Shows the web page named by the intent's webLink extra under the webTitle heading and lets that
 * page talk to the app. A WebViewClient switches a flipper between a loading child and the page.
 * After each load it injects device and request-header data by calling the page's
 * setParameterForDevice function. The page calls back through a JavaScript object named android,
 * and dealWithPromotion dispatches each message by its method: apply for a loan, share, dial a
 * number or close. Both directions work only while the current URL has the same scheme, host and
 * port as the initial link.
 */
package co.alrorex.comm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.witget.ShareDialog;
import co.alrorex.comm.witget.util.StringUtil;
import co.alrorex.uledai.R;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseActivity implements View.OnClickListener
{
	public static String WEBTITLE="webTitle";
	public static String WEBLINK="webLink";
	private WebView webView;
	private RelativeLayout btn_back;
	private TextView head_title;
	private TextView head_right_text;
	/**
	 * Social-sharing service whose SSO handlers receive login results in onActivityResult.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private String webLink = null;
	private String webTitle = null;
	private Handler handler = new Handler();
	private ShareDialog shareDialog;
	/**
	 * True while a loan check waits for the server, so repeated loan messages from the page are
	 * ignored.
	 */
	private boolean isProcessing;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview);
		Intent intent = getIntent();
		
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		btn_back.setOnClickListener(this);
		
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setOnClickListener(this);
		head_right_text.setVisibility(View.GONE);

		head_title = (TextView) findViewById(R.id.head_title);
		webTitle =intent.getStringExtra(WEBTITLE);
		head_title.setText(webTitle);

		webView = (WebView) findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebViewClient(new WebViewClient()
          {
			
			@Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
					// Any certificate error cancels the load instead of proceeding.
					handler.cancel();
	        }
			
			//开始加载链接
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				((ViewFlipper) findViewById(R.id.webview_flipper)).setDisplayedChild(0);
			};
			
			//加载链接完毕
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				((ViewFlipper) findViewById(R.id.webview_flipper)).setDisplayedChild(1);
				setParameterForDevice();
			};
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//支付完成后拦截本地url并close当前activity
				boolean retVal=true;
				// A URL containing the marker, such as one ending in alipay?ret=ok, splits into
				// two pieces, so the screen closes and the load is consumed. A URL ending exactly
				// in the marker yields one piece, because split drops trailing empty strings, so
				// it loads like any other URL.
				String[] links = url.split("alipay\\?ret=");
	        	if(links.length>1){
	        		finish();
	        	}else{
	        		retVal=false;
	        	}
	        	return retVal;
			}
			
		});
		
		webLink = intent.getStringExtra(WEBLINK);
		if(StringUtil.isNotEmpty(webLink))
		{
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(webLink);
		}
		
		//web调用原生方法
		webView.addJavascriptInterface(new Object(){
			@android.webkit.JavascriptInterface
			public void execute(final String str) {
				// JavaScript interface methods are called off the main thread, so the work is
				// posted to the handler created on the main thread, where the WebView may be
				// touched.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The URL is read when the posted task runs, so a message is dropped if
						// the page has moved to another origin by then.
						if(!isTrustedUrl(webView.getUrl())){
							return;
						}
						WebParameters detail = FastJsonTools.getObject(str, WebParameters.class);
						dealWithPromotion(detail);
					}
				});
	        }           
        }, "android");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
	
	/** 处理web页面的通知*/
	private void dealWithPromotion(final WebParameters detail) {
		// Messages without a method, or arriving while a loan check is pending, are dropped.
		if(isProcessing || detail == null || detail.getMethod() == null){
			return;
		}
		if("loan".equals(detail.getMethod())){//借款
			isProcessing = true;
			AlrorexApi.checkApplicationAllowed(detail.getAmount(), new JSONObjectProcessor(this){
				@Override
				public void endToReceive() {
					// Releases the flag when the processor reports the end of the exchange.
					isProcessing = false;
				}
				@Override
				public void success(JSONObject json) throws Exception {
					Bundle bundle = new Bundle();
					bundle.putSerializable("EXTRA_PROMOTION_PRODUCT", detail);
					AlrorexUtil.pushSubmitApplicationActivity(WebviewActivity.this, bundle);
					isProcessing = false;
				}
				@Override
				public void error(int state, JSONObject json) throws Exception {
					// Status 406 opens the personal home screen with the same product; other error
					// statuses only release the flag.
					if(state == 406){
						Bundle bundle = new Bundle();
						bundle.putSerializable("EXTRA_PROMOTION_PRODUCT", detail);
						AlrorexUtil.pushPersonalHomeActivity(WebviewActivity.this, bundle);
					}
					isProcessing = false;
				}
			});
		}else if("share".equals(detail.getMethod())){//分享
			// The dialog is built once from the first share message, so later share messages
			// reopen it with that first title, text, image and link.
			if(shareDialog == null){
				shareDialog = new ShareDialog(this,detail.getShareTitle(),detail.getShareDesc(),detail.getShareImgUrl(),detail.getShareLink());
			}
			shareDialog.show();
		}else if("phone_book".equals(detail.getMethod())){//拨打电话
			// ACTION_DIAL fills in the number in the dialer but leaves placing the call to the
			// user.
			Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + detail.getMobile()));
			startActivity(intentPhone);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if("close".equals(detail.getMethod())){
			onBackPressed();
		}
	}

	/** 判断链接是否与初始链接同源 */
	private boolean isTrustedUrl(String url) {
		if (url == null || webLink == null) {
			return false;
		}
		Uri trusted = Uri.parse(webLink);
		Uri target = Uri.parse(url);
		// Scheme and host compare case-insensitively, and ports compare exactly. Uri.getPort gives
		// -1 when no port is written, so a page URL that names port 443 does not match an initial
		// https link that omits it.
		return trusted.getHost() != null && trusted.getHost().equalsIgnoreCase(target.getHost())
				&& trusted.getScheme() != null && trusted.getScheme().equalsIgnoreCase(target.getScheme())
				&& trusted.getPort() == target.getPort();
	}

	/**设置android硬件参数*/
	public void setParameterForDevice(){
		if(!isTrustedUrl(webView.getUrl())){
			return;
		}
		// The HTML header map supplies both the mobile field and every entry copied into headers.
		Map<String, String> headerMap = AlrorexApiFactory.getAlrorexHtmlHeaderMap();
		JSONObject json = new JSONObject();
		try {
			json.put("device", "android");
			json.put("mobile", headerMap.get("X-User-Mobile"));
			JSONObject headerJson = new JSONObject();
			Set<String> keySet = headerMap.keySet();
			for(String key : keySet){
				headerJson.put(key, headerMap.get(key));
			}
			json.put("headers", headerJson);
			json.put("host", EnvManager.getInstance().getRock2Server());
			json.put("env", EnvManager.getInstance().getEnvKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The JSON is passed as a double-quoted JavaScript string argument, so every double quote,
		// including any inside values, becomes a single quote: {"device":"android"} becomes
		// {'device':'android'}.
		String jsParam = json.toString().replaceAll("\"", "'");
		String js = "javascript:setParameterForDevice(\"" + jsParam + "\")";
		webView.loadUrl(js);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.head_right_text:
				// Sends the device parameters to the current page again; this view is hidden in
				// onCreate.
				setParameterForDevice();
				break;
		}
	}

}
