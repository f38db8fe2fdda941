/*
 * Runs when submitting from a SocialWebViewListener fails: it closes the progress dialog, shows
 * the upload-failed message, and then calls the activity's onUploadFailed.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

/**
 * Same steps as UploadFailRunnable, but it reads the activity directly from a SocialWebViewListener.
 */
final class SubmitFailRunnable implements Runnable {
  private SocialWebViewListener owner;
   
  SubmitFailRunnable(SocialWebViewListener uploadCallback) {
    this.owner = uploadCallback;
  }
   
  @Override
  public final void run() {
    // The progress dialog is cancelled before the info dialog appears, so the two are never shown
    // at the same time.
    MainActivity.getProgressDialog(this.owner.activity).cancel();
    ViewTools.showInfoDialog(this.owner.activity, this.owner.activity.getString(R.string.kc_psr_upload_fail));
    MainActivity.onUploadFailed(this.owner.activity);
  }
}
