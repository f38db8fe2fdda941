/*
 * Callback with success, failure and alert methods, each taking one string.
 */
package info.ralrovan.personalsocialreport.webview;

public interface WebViewListener {

	public void onSucceed(String result);
	
	public void onFailed(String result);
	
	public void onAlertBack(String json);
}
