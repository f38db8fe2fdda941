/*
 * Finishes the activity when the upload-succeeded dialog is cancelled, reaching the activity
 * through three owner links: the runnable, UploadSocialCallback2, then that callback's owner.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.DialogInterface;

final class SuccessCancelListener implements DialogInterface.OnCancelListener {
    private UploadSuccessRunnable owner;

    SuccessCancelListener(UploadSuccessRunnable uploadSuccessRunnable) {
        this.owner = uploadSuccessRunnable;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        this.owner.owner.owner.activity.finish();
    }
}
