/*
 * Runnable that handles a failed upload for the activity of a SocialWebViewListener. In order, it
 * cancels MainActivity's progress dialog, shows the upload-failed message, then tells MainActivity
 * the upload failed.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

/**
 * 上传失败
 *
 */
final class UploadFailTask implements Runnable{

	private SocialWebViewListener owner;

	UploadFailTask(SocialWebViewListener owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		MainActivity.getProgressDialog(owner.activity).cancel();
		ViewTools.showInfoDialog(owner.activity, owner.activity.getString(R.string.kc_psr_upload_fail));
		MainActivity.onUploadFailed(owner.activity);
	}
}
