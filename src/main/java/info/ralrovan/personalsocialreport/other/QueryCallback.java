/*
 * Handles the answer to the city check sent by QueryClickListener: an empty message lets the query
 * continue, while a server message or a transport error ends it with a dialog and a failed result.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.TextUtils;

import info.ralrovan.personalsocialreport.ui.MainActivity;

final class QueryCallback implements ReportCallback {
    final QueryClickListener qc;

    QueryCallback(QueryClickListener query) {
        this.qc = query;
    }

    @Override
    public final void onResponse(BaseResponse response) {
        ExpMsgResponse response2 = (ExpMsgResponse) response;
        String msg = response2.getExpMsg();
        if (TextUtils.isEmpty(msg)) { // 该城市可查
            MainActivity.continueQuery(qc.activity);
        } else {
            qc.activity.runOnUiThread(new ErrorDialogRunnable(this, msg));

            // The result codes tell the two failures apart: 1002 here for a server message, and
            // 1003 in onError for a transport error.
            MainActivity.setResultType(qc.activity, ResultType.TYPE_FAILED);
            MainActivity.setResultCode(qc.activity, 1002);
        }
    }

    @Override
    public final void onError(String error) {
        qc.activity.runOnUiThread(new NetErrorRunnable(this));

        MainActivity.setResultType(qc.activity, ResultType.TYPE_FAILED);
        MainActivity.setResultCode(qc.activity, 1003);
    }
}
