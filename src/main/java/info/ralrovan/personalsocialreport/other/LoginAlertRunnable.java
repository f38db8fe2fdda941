/*
 * UI-thread task that LoginWebViewListener queues when the login page raises an alert. It closes
 * the progress dialog, shows the alert text and then reloads the check code for the next attempt.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

final class LoginAlertRunnable implements Runnable {
	private LoginWebViewListener listener;

	private final String message;

	LoginAlertRunnable(LoginWebViewListener listener, String msg) {
		this.listener = listener;
		message = msg;
	}

	@Override
	public final void run() {
		MainActivity.getProgressDialog(listener.activity).cancel();
		ViewTools.showInfoDialog(listener.activity, message);
		MainActivity.refreshCheckCode(listener.activity);
	}

};
