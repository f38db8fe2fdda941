/*
 * Handles the reply to a social data upload for a SocialWebViewListener's activity. On success it
 * queues UploadSuccessRunnable on the UI thread, marks the result succeeded and stores the
 * returned data JSON, minus its timeStamp field, as the result JSON. On failure it queues
 * UploadFailRunnable, marks the result failed with code 1004 and calls notifyResult.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;

import org.json.JSONObject;

/**社保基本信息上传回调*/
final class UploadSocialCallback2 implements ReportCallback{

    final SocialWebViewListener owner;
    
    UploadSocialCallback2(SocialWebViewListener owner){
        this.owner = owner;
    }
    
    @Override
    public final void onResponse(BaseResponse response) {
        
        DataJsonResponse res = (DataJsonResponse)response;
        LOG.e("uploadSocial","onSucceed");
        owner.activity.runOnUiThread(new UploadSuccessRunnable(this));
        LOG.e("uploadSocial",res.getData());
        MainActivity.setResultType(owner.activity,ResultType.TYPE_SUCCEED);
        
        JSONObject json;
        try {
            // If the data is not a JSON object, the trace is printed and no result JSON is stored,
            // although the type is already set to succeeded.
            json = new JSONObject(res.getData());
            json.remove("timeStamp");
            MainActivity.setResultJson(owner.activity, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String error) {
        LOG.e("uploadSocial","onFailed:" + error);
        owner.activity.runOnUiThread(new UploadFailRunnable(this));
        MainActivity.setResultType(owner.activity,ResultType.TYPE_FAILED);
        MainActivity.setResultCode(owner.activity, 1004);
        owner.activity.notifyResult();
    }
}
