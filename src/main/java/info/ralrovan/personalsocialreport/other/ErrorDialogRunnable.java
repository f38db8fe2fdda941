/*
 * QueryCallback runs this on the UI thread when the service returns a message: it closes the
 * progress dialog opened by QueryClickListener, then shows that message in an info dialog.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

final class ErrorDialogRunnable implements Runnable {
    private QueryCallback owner;
    private final String message;

    ErrorDialogRunnable(QueryCallback queryCallback, String msg) {
        this.owner = queryCallback;
        this.message = msg;
    }

    @Override
    public final void run() {
        MainActivity.getProgressDialog(this.owner.qc.activity).cancel();
        ViewTools.showInfoDialog(this.owner.qc.activity, this.message);
    }
}
