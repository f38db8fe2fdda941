/*
 * Click handler that cancels the given MessageDialog; the dialog's OK button uses it.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	
	private MessageDialog dialog;
	
	DialogDismissListener(MessageDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}

}
