package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;

/**
 * Closes the progress dialog and shows the success dialog. Cancelling that dialog finishes the
 * activity through SuccessCancelListener.
 */
final class UploadSuccessRunnable implements Runnable {
    UploadSocialCallback2 owner;

    UploadSuccessRunnable(UploadSocialCallback2 localUploadEnterpriseCallback2) {
        this.owner = localUploadEnterpriseCallback2;
    }

    @Override
    public final void run() {
        MainActivity.getProgressDialog(this.owner.owner.activity).cancel();
        InfoDialog localInfoDialog = new InfoDialog(this.owner.owner.activity);
        localInfoDialog.setOnCancelListener(new SuccessCancelListener(this));
        localInfoDialog.showMessage(this.owner.owner.activity.getString(R.string.kc_psr_upload_succeed));
    }
}
