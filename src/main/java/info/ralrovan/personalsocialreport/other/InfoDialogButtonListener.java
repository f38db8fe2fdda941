/*
 * Closes the info dialog through cancel(), so any OnCancelListener set on it, such as
 * SuccessCancelListener, runs.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

final class InfoDialogButtonListener implements View.OnClickListener {
	private InfoDialog dialog;

	InfoDialogButtonListener(InfoDialog d) {
		this.dialog = d;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.cancel();
	}
}
