/*
 * Passes report responses to a PersonalSocialReportListener by posting result tasks to the API's
 * handler, and builds the signed getSocial.action request.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.HWNative;
import info.ralrovan.personalsocialreport.PersonalSocialReportApi;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SocialReportCallback implements ReportCallback {
    private final PersonalSocialReportListener listener;
    private PersonalSocialReportApi api;

    public SocialReportCallback(PersonalSocialReportApi api, PersonalSocialReportListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public final void onResponse(BaseResponse response) {
        // Assumes the response is a ResultTextResponse; any other type throws ClassCastException here.
        ResultTextResponse verifyResponse = (ResultTextResponse) response;
        // Posting to mHandler delivers the result on that handler's thread instead of on the
        // thread that produced the response.
        this.api.mHandler.post(new AuthIdTask(this, verifyResponse, this.listener));
    }

    @Override
    public final void onError(String error) {
        this.api.mHandler.post(new ErrorResultTask(this, this.listener, error));
    }

    /**
     * Builds key/value slots for the four fields plus a sign pair: (4 + 1) * 2 = 10 slots, with
     * the map entries in slots 0 to 7 and the sign in slots 8 and 9.
     */
    public static ApiRequest buildSocialRequest(String appKey, String deviceId, String authId, String idCard,
                                                ResponseCallback callback) {
        HWNative hwNative = HWNative.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("appKey", appKey);
        map.put("DeviceID", deviceId);
        map.put("authId", authId);
        map.put("idCard", idCard);

        // HashMap iteration order is unspecified, so the four pairs may fill slots 0 to 7 in any
        // order; the signed string below uses a fixed order that does not depend on it.
        Iterator iterator = map.entrySet().iterator();
        String[] arrayOfString = new String[(map.size() + 1) * 2];
        int i = 0;
        while (true) {
            if (!iterator.hasNext()) {
                String sign = hwNative.signRequest("appKey=" + appKey + "&DeviceID=" + deviceId + "&authId=" + authId + "&idCard=" + idCard);
                arrayOfString[(map.size() * 2)] = "sign";
                arrayOfString[(map.size() * 2 + 1)] = urlEncode(sign);
                return new ReportRequest(callback, "getSocial.action", arrayOfString);
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            arrayOfString[(i * 2)] = key;
            arrayOfString[(i * 2 + 1)] = value;
            i += 1;
        }
    }

    /**
     * Returns the UTF-8 form encoding of content; for example, "a b+c" becomes "a+b%2Bc". The null
     * result could only come from an unsupported UTF-8, which the Java platform always provides.
     */
    public static String urlEncode(String content) {
        String encodeString = null;
        try {
            encodeString = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodeString;
    }
}
