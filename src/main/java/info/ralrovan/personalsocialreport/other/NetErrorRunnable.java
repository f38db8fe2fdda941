/*
 * QueryCallback runs this on the UI thread when the request fails in transport: it closes the
 * progress dialog and shows the fixed network-error string instead of a server message.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

final class NetErrorRunnable implements Runnable {
    private QueryCallback owner;

    NetErrorRunnable(QueryCallback queryCallback) {
        this.owner = queryCallback;
    }

    @Override
    public final void run() {
        MainActivity.getProgressDialog(this.owner.qc.activity).cancel();
        ViewTools.showInfoDialog(this.owner.qc.activity, this.owner.qc.activity.getString(R.string.kc_psr_net_error));
    }
}
