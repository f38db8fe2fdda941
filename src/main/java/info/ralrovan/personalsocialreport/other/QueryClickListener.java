/*
 * Starts a query for the selected city: it closes the picker, shows the progress dialog, and
 * enqueues a signed getException.action request whose answer reaches QueryCallback through an
 * ExceptionCallback.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

import info.ralrovan.personalsocialreport.HWNative;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.PhoneTools;
import info.ralrovan.personalsocialreport.utils.Tools;

public final class QueryClickListener implements View.OnClickListener {
    MainActivity activity;

    public QueryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.getCityPopup(activity).dismiss();

        LOG.e("test", "cityName=" + MainActivity.getCityName(activity));
        LOG.e("test", "cityCode=" + MainActivity.getCityCode(activity));

        // On failure, ErrorDialogRunnable or NetErrorRunnable cancels this progress dialog.
        MainActivity.getProgressDialog(activity).show();
        ReportApi repApi = ReportApi.getInstance();
        MainActivity currentAct = activity;
        String cityCode = MainActivity.getCityCode(activity);
        QueryCallback reportCallback = new QueryCallback(this);

        String appKey = Tools.getAppKey();
        String deviceId = PhoneTools.getDeviceID(currentAct);
        String authId = Tools.getAuthID();

        ExceptionCallback excpetionCallback = new ExceptionCallback(repApi, reportCallback, currentAct);

        // The signed text joins the same four parameters in the same order they are sent, for
        // example appKey=K&DeviceID=D&authId=A&code=C, using raw values; only the resulting
        // signature is URL-encoded.
        String content = "appKey=" + appKey + "&" + "DeviceID=" + deviceId + "&" + "authId=" +
                authId + "&" + "code=" + cityCode;

        String sign = HWNative.getInstance().signRequest(content);
        // The arguments after the action name are alternating key and value pairs.
        ReportRequest reportRequest = new ReportRequest(excpetionCallback, "getException.action",
                "appKey", appKey, "DeviceID", deviceId, "authId", authId, "code", cityCode,
                "sign", SocialReportCallback.urlEncode(sign));

        Components.getInstance().getDataStore().enqueue(reportRequest);
    }
}
