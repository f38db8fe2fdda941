/*
 * Runs after a successful upload: it closes the progress dialog and shows an InfoDialog with the
 * success message.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;

final class UploadSuccessRunnable implements Runnable {
    UploadSocialCallback2 owner;

    UploadSuccessRunnable(UploadSocialCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainActivity.getProgressDialog(this.owner.owner.activity).cancel();
        InfoDialog dialog = new InfoDialog(this.owner.owner.activity);
        // The listener is attached before the dialog is shown. Because the dialog's button is its
        // only way out, pressing it finishes the activity.
        dialog.setOnCancelListener(new SuccessCancelListener(this));
        dialog.showMessage(this.owner.owner.activity.getString(R.string.kc_psr_upload_succeed));
    }
}
