/*
 * Receives login page outcomes. Success hands over to the activity's login-succeeded step.
 * Failures and page alerts queue a dialog task on the UI thread, stop the running request and
 * record a cancelled result, without setting a result code.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.webview.WebViewListener;

public final class LoginWebViewListener implements WebViewListener {
	MainActivity activity;

	public LoginWebViewListener(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onSucceed(String s) {
		LOG.e("LoginWebViewHelper", "onSucceed");
		MainActivity.onLoginSucceed(activity);
	}

	@Override
	public final void onFailed(String s) {

		LOG.e("LoginWebViewHelper", "onFail:");
		// runOnUiThread runs the task at once when called on the UI thread and otherwise queues
		// it, so stopRequest may run before the dialog appears.
		activity.runOnUiThread(new LoginErrorRunnable(this));
		activity.stopRequest();
		MainActivity.setResultType(activity, ResultType.TYPE_CANCEL);
	}

	@Override
	public final void onAlertBack(String msg) {

		activity.runOnUiThread(new LoginAlertRunnable(this, msg));
		activity.stopRequest();
		MainActivity.setResultType(activity, ResultType.TYPE_CANCEL);
	}

}
