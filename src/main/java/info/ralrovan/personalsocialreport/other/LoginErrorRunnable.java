/*
 * UI-thread task that LoginWebViewListener queues when login fails. It closes the progress dialog,
 * shows the generic login error string and reloads the check code; it matches LoginAlertRunnable
 * except that the message is fixed.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

final class LoginErrorRunnable implements Runnable {
	private LoginWebViewListener listener;

	LoginErrorRunnable(LoginWebViewListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {

		MainActivity.getProgressDialog(listener.activity).cancel();
		ViewTools.showInfoDialog(listener.activity, listener.activity.getString(R.string.kc_psr_login_error));
		MainActivity.refreshCheckCode(listener.activity);
	}

};
