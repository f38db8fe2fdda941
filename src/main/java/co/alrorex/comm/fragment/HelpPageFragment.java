/*
 * Shows a help page in a WebView whose address depends on the user's identity, with a notice text
 * from the promotion API URL-encoded and appended to it. onCreateView builds the header, installs
 * a WebViewClient that sends tel, mqq and http links to other activities, then requests promotion
 * info. Success loads the address with the notice, and endToReceive loads the bare address if
 * homeUrl is still null. The client's callbacks set the loaded flag, and refreshView reads it to
 * choose between reloading homeUrl and calling invokePageJS on the page already shown.
 */
package co.alrorex.comm.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import co.alrorex.comm.activity.WebviewActivity;
import co.alrorex.comm.api.bean.Promotion;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.uledai.R;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpPageFragment extends BasePageFragment implements View.OnClickListener
{
	private View head_center_back;
	private WebView webView;
	private String homeUrl;
	/**
	 * Starts true, so a refreshView before any load error calls the page script rather than
	 * loading homeUrl, which stays null until the API call ends.
	 */
	private boolean loaded = true;
	
	@Override
	void refreshView()
	{
		if(!loaded)
		{
			webView.loadUrl(homeUrl);
		}else{
			webView.loadUrl("javascript:invokePageJS()");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_help_fragment, null);
		TextView textView = (TextView)view.findViewById(R.id.head_center_title);
		textView.setText(R.string.help);
		
		head_center_back = view.findViewById(R.id.head_center_back);
		head_center_back.setOnClickListener(this);
		
		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true tells the WebView the link was handled here and must not load in
				// place; only the final branch defers to the default behaviour.
				boolean result = true;
				
                if (url.startsWith("tel")) 
                {
                	Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                	startActivity(intent);
                }else if(url.startsWith("mqq")){
                	Intent intent = new Intent();
	            	intent.setData(Uri.parse(url));
	            	try {
	            		startActivity(intent);
	            	} catch (ActivityNotFoundException e) {
	            	}
                }else if(url.startsWith("http"))
                {
                	Intent intent = new Intent(getActivity(),WebviewActivity.class);
                	intent.putExtra(WebviewActivity.WEBLINK, url);
	                intent.putExtra(WebviewActivity.WEBTITLE, "");
	                startActivity(intent);
	                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else
				{
                	result = super.shouldOverrideUrlLoading(view, url);
				}
                return result;
			}
			
			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Set again at each page start, so a later successful load clears a flag left
				// false by an earlier error.
				loaded = true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}
			
			@Override
	        public void onPageFinished(WebView view, String url) {
         }

	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	             // Marks the page as failed, so the next refreshView reloads homeUrl from scratch
	             // instead of calling script on a broken page.
	             loaded = false;
	        }
		});
		
		final int identity = AlrorexUserManager.getInstance().getIdentity();
		
		String tempUrl = "";
		// Only the student identity gets faq_student; every other identity value gets
		// faq_work_class.
		if (identity == AlrorexUserManager.IDENTITY_STUDENT)
		{
			tempUrl = getString(R.string.faq_student);
		}else {
			tempUrl = getString(R.string.faq_work_class);
		}
		final String url = tempUrl;
		
		AlrorexApi.getPromotionInfo(new JSONArrayProcessor(getActivity())
		{
			@Override
			public void success(JSONArray response) throws Exception
			{
				String notice = "";
				
				for(int i = 0;i < response.length();i ++)
				{
					final JSONObject item = response.getJSONObject(i);
					// Only the first entry whose resource is help_notice is read, and only the
					// text of its first Promotion; the loop stops there.
					if("help_notice".equals(item.getString("resource")))
					{
						String values = item.getJSONArray("values").toString();
						List<Promotion> notifylist = FastJsonTools.getObjectList(values,Promotion.class);
						if(notifylist != null && !notifylist.isEmpty())
						{
							Promotion dp = notifylist.get(0);
							if(dp.getText() != null){
								notice = dp.getText();
							}
						}
						break;
					}
				}
				
				// The notice is form-encoded and joined directly to the address, so "a b" becomes
				// "a+b"; an empty notice leaves the address unchanged.
				homeUrl = url + URLEncoder.encode(notice,"UTF-8");
				webView.loadUrl(homeUrl);
			}
			
			@Override
			public void error(int statusCode, JSONObject errorResponse) throws Exception
			{
			}

			@Override
			public void endToReceive()
			{
				super.endToReceive();
				// When the notice could not be had, the FAQ page is loaded without it.
				if (homeUrl == null)
				{
					homeUrl = url;
					webView.loadUrl(homeUrl);
				}
			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.head_center_back:
			// Back steps through the WebView's own history.
			webView.goBack();
			break;
		}
	}
}
