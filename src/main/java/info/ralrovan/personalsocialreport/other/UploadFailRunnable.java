/*
 * Runs after an upload fails: it reaches the activity through UploadSocialCallback2's owner,
 * closes the progress dialog, shows the upload-failed message, and then calls
 * MainActivity.onUploadFailed.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

final class UploadFailRunnable implements Runnable {
    private UploadSocialCallback2 owner;

    UploadFailRunnable(UploadSocialCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainActivity.getProgressDialog(this.owner.owner.activity).cancel();
        ViewTools.showInfoDialog(this.owner.owner.activity, this.owner.owner.activity.getString(R.string.kc_psr_upload_fail));
        MainActivity.onUploadFailed(this.owner.owner.activity);
    }
}
