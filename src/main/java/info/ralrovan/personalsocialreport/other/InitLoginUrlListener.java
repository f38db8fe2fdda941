/*
 * Reacts to loading the initial login page. Success closes the progress dialog and loads the first
 * check code. Failure closes the dialog, shows an initialisation error and records a failed result
 * with code 1003, the same code ConfigCallback2 uses. Alert messages are ignored.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.ViewTools;
import info.ralrovan.personalsocialreport.webview.WebViewListener;

public final class InitLoginUrlListener implements WebViewListener {

	private MainActivity activity;

	public InitLoginUrlListener(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onSucceed(String s) {
		LOG.e("initLoginUrl", "onSucceed");
		MainActivity.getProgressDialog(activity).cancel();
		MainActivity.refreshCheckCode(activity);
	}

	@Override
	public final void onFailed(String s) {
		MainActivity.getProgressDialog(activity).cancel();
		ViewTools.showInfoDialog(activity, activity.getString(R.string.kc_psr_init_fail));
		MainActivity.setResultType(activity, ResultType.TYPE_FAILED);
		MainActivity.setResultCode(activity, 1003);
	}

	@Override
	public final void onAlertBack(String s) {
		
	}

}
