/*
 * Fills placeholders in scripts and URLs from maps of strings, and builds a hidden WebView with
 * JavaScript on, popups off and automatic image loading off. Both replace methods iterate a
 * HashMap. So the order of replacements is unspecified, which matters only when one value contains
 * another key.
 */
package info.ralrovan.personalsocialreport.webview;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;

public class WebViewTools {
	
	/**
	 * Each key K replaces every "${K}" in the script with its value: {"id":"7"} turns "f(${id})"
	 * into "f(7)". Keys and values must be Strings or the cast throws.
	 */
	public static String replaceJs(HashMap keyValue, String script) {

		for (Object key : keyValue.keySet()) {

			String keyStr = (String) key;

			String value = (String) keyValue.get(key);

			script = script.replace("${" + keyStr + "}", value);
		}

		return script;
	}

	public static String replaceJs(String s, String beanName, String result) {

		String sResult = s.replace("${" + beanName + "}", result);

		return sResult;
	}

	/**
	 * Unlike replaceJs, each key is matched literally with no "${}" wrapper, so a key "ID" also
	 * changes "ID" inside longer words.
	 */
	public static String replaceUrl(HashMap keyValue, String url) {

		if (keyValue.size() == 0) {
			return url;
		}

		for (Object key : keyValue.keySet()) {

			String key_str = (String) key;

			String value = (String) keyValue.get(key);
			url = url.replace(key_str, value);
		}

		return url;
	}
	
	public static WebView createWebView(Context context) {

		// The hidden WebView is never attached to a window: its posts run on the main thread, as
		// detached views' posts did before Android 7.
		final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
		WebView webView = new WebView(context) {
			@Override
			public boolean postDelayed(Runnable action, long delayMillis) {
				return isAttachedToWindow() ? super.postDelayed(action, delayMillis) : handler.postDelayed(action, delayMillis);
			}
		};
		// Pages that declare no charset are decoded as gb2312.
		webView.getSettings().setDefaultTextEncodingName("gb2312");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setLoadsImagesAutomatically(false);
		return webView;
	}

}
