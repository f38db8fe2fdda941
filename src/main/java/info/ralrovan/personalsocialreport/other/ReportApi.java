/*
 * Builds and enqueues the signed requests of the report service: app key verification, base
 * config, city config, social data upload and error upload. Each method gathers device and app
 * values and builds a fixed key=value&... string. It gets a signature for that string from
 * HWNative.signRequest, then sends the same values plus a URL-encoded sign as a ReportRequest on
 * the shared request queue, with a callback class that interprets the reply. verifyAppKey's
 * callback stores the auth ID that the other methods read through Tools.getAuthID. fetchConfig
 * stores the city code, and its callback stores the encode value that the upload methods read back
 * from shared preferences.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;
import android.text.TextUtils;

import info.ralrovan.personalsocialreport.HWNative;
import info.ralrovan.personalsocialreport.utils.PhoneTools;
import info.ralrovan.personalsocialreport.utils.SharedPreferencesHelper;
import info.ralrovan.personalsocialreport.utils.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ReportApi {
	private static ReportApi instance;

	/**
	 * Creates one shared instance on the first call; every callback holds this instance for its
	 * error uploads.
	 */
	public static ReportApi getInstance() {
		if (instance == null) {
			instance = new ReportApi();
		}
		return instance;
	}

	/**
	 * 验证AppKey
	 */
	public final void verifyAppKey(Context context,
			ReportCallback callback) {
		String appName = PhoneTools.getAppName(context);
		String appKey = Tools.getAppKey();

		// When no app key is cached yet, it is read from the context and cached, so
		// Tools.getAppKey in later methods returns it.
		if (TextUtils.isEmpty(appKey)) {
			appKey = PhoneTools.getAppKey(context);
			Tools.setAppKey(appKey);
		}

		String deviceID = PhoneTools.getDeviceID(context);
		VerifyAppKeyCallback verifyCallback = new VerifyAppKeyCallback(this,
				callback, context);

		// The signed string uses the same values as the request parameters, apart from sign
		// itself.
		String signStr = "appName=" + appName + "&appKey=" + appKey
				+ "&DeviceID=" + deviceID;

		String data = HWNative.getInstance().signRequest(signStr);
		ReportRequest request = new ReportRequest(verifyCallback, "doVerifyAppKey.action",
				"appName", appName, "appKey", appKey, "DeviceID", deviceID,
				"sign", SocialReportCallback.urlEncode(data));

		Components.getInstance().getDataStore().enqueue(request);
	}

	/**
	 * 获取基础配置信息
	 * 
	 */
	public final void fetchBaseConfig(Context context,
			ReportCallback callback) {
		String appKey = Tools.getAppKey();
		String deviceID = PhoneTools.getDeviceID(context);
		String authId = Tools.getAuthID();
		// The base config is always requested with timestamp 0.
		String timestamp = "0";
		BaseConfigCallback baseConfigCallback = new BaseConfigCallback(this, callback, context);

		String signStr = "appKey=" + appKey + "&DeviceID=" + deviceID + "&timestamp=" + timestamp + "&authId=" + authId;
		String encode = HWNative.getInstance().signRequest(signStr);
		ReportRequest request = new ReportRequest(baseConfigCallback, "getBaseConfig.action",
				"appKey", appKey, "DeviceID", deviceID, "timestamp",
				timestamp, "authId", authId, "sign", SocialReportCallback.urlEncode(encode));

		Components.getInstance().getDataStore().enqueue(request);
	}

	/**
	 * 获取配置信息
	 * 
	 */
	public final void fetchConfig(Context context, String cityCode,
			ReportCallback callback) {
		// Saved first, so uploadSocial and uploadErrorMsg can read the city code even before the
		// reply arrives.
		SharedPreferencesHelper.saveCityCode(context, cityCode);

		ReportDatabase db = new ReportDatabase(context);
		String jsonString = db.queryConfigJson(cityCode);

		SocialConfigResponse response = new SocialConfigResponse();

		String timestamp = "0";

		// Cached text goes straight to onParsed, skipping the decryption that parse performs. Its
		// timestamp is sent to the server and stays in the response that ConfigCallback compares
		// against the reply; with no cache the timestamp sent is 0.
		if (!TextUtils.isEmpty(jsonString)) {
			response.onParsed(jsonString);
			timestamp = String.valueOf(response.getTimestamp());
		}

		String appKey = Tools.getAppKey();
		String deviceID = PhoneTools.getDeviceID(context);
		String authId = Tools.getAuthID();

		ConfigCallback configCallback = new ConfigCallback(this, callback, response, context, cityCode);

		String signStr = "appKey=" + appKey + "&DeviceID=" + deviceID + "&authId=" + authId
				+ "&code=" + cityCode + "&timestamp=" + timestamp;

		String encode = HWNative.getInstance().signRequest(signStr);

		ReportRequest request = new ReportRequest(configCallback, "getConfig.action",
				"appKey", appKey, "DeviceID", deviceID, "authId", authId, "code", cityCode, "timestamp", timestamp,
				"sign", SocialReportCallback.urlEncode(encode));

		Components.getInstance().getDataStore().enqueue(request);
	}

	/**
	 * 上传个人数据
	 * 
	 * @param context
	 *            上下文
	 * @param requestTime
	 *            请求时间
	 * @param socialData
	 *            压缩的个人数据
	 * @param callback
	 *            回调
	 */
	public final void uploadSocial(Context context, long requestTime,
			byte[] socialData, ReportCallback callback) {
		// Returns without calling the callback when the context or the data is missing.
		if ((context == null) || (socialData == null)) {
			return;
		}
		String appKey = Tools.getAppKey();
		String deviceID = PhoneTools.getDeviceID(context);
		String authId = Tools.getAuthID();
		String cityCode = SharedPreferencesHelper.getCityCode(context);
		String encode = SharedPreferencesHelper.getEncode(context);

		// Any entries already in this map are sent as parameters but are not part of the signed
		// string.
		HashMap formsParam = Tools.getFormsParam();
		String requestTimeStr = String.valueOf(requestTime);

		UploadSocialCallback uploadCallback = new UploadSocialCallback(this, callback, context);
		HWNative nativeInstance = HWNative.getInstance();

		formsParam.put("appKey", appKey);
		formsParam.put("DeviceID", deviceID);
		formsParam.put("authId", authId);
		formsParam.put("code", cityCode);
		formsParam.put("encode", encode);
		formsParam.put("requestTime", requestTimeStr);
		formsParam.put("gzip", "true");

		Iterator iterator = formsParam.entrySet().iterator();
		int i = 0;
		// Room for every map entry as a key/value pair plus one more pair for sign: with 7 entries
		// the array has 16 slots, the pairs fill slots 0 to 13 and sign takes 14 and 15.
		String[] params = new String[2 * (1 + formsParam.size())];
		// Pair order follows HashMap iteration order, which is unspecified; buildUrl keeps
		// whatever order it receives.
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			params[(2 * i)] = key;
			params[(1 + 2 * i)] = value;
			i++;
		}

		// Signed in a fixed order that leaves out gzip.
		String signStr = "appKey=" + appKey + "&DeviceID=" + deviceID
				+ "&authId=" + authId + "&code=" + cityCode + "&encode="
				+ encode + "&requestTime=" + requestTimeStr;

		String encode2 = nativeInstance.signRequest(signStr);

		params[(2 * formsParam.size())] = "sign";
		params[(1 + 2 * formsParam.size())] = SocialReportCallback
				.urlEncode(encode2);

		// The data travels as the POST body, and the parameters travel in the encrypted query.
		ReportRequest request = new ReportRequest(uploadCallback, socialData, "uploadSocial.action", params);

		Components.getInstance().getDataStore().enqueue(request);
	}

	/**
	 * 上传错误信息
	 * 
	 * @param context
	 *            上下文
	 * @param requestName
	 *            请求名称
	 * @param errorType
	 *            错误码
	 * @param errorData
	 *            错误信息
	 * @param callback
	 *            未使用
	 */
	public final void uploadErrorMsg(Context context,
			String requestName, int errorType, byte[] errorData,
			ReportCallback callback) {

		// Called by the reply callbacks on failure. The request uses an UploadErrorCallback with
		// no caller callback, so the reply to an error upload is parsed and dropped and never
		// triggers another upload.
		String appKey = Tools.getAppKey();
		String deviceID = PhoneTools.getDeviceID(context);
		String authId = Tools.getAuthID();
		String cityCode = SharedPreferencesHelper.getCityCode(context);
		String encode = SharedPreferencesHelper.getEncode(context);
		String cellularProviderName = PhoneTools
				.getProvidersName(context);
		String mcc = PhoneTools.getMCC(context);
		String mobile = PhoneTools.getModel();
		String sysVersion = PhoneTools.getSystemVersion();
		String network = PhoneTools.getNetWork(context);
		String mnc = PhoneTools.getMNC(context);

		HashMap formsParam = Tools.getFormsParam();
		UploadErrorCallback errorCallback = new UploadErrorCallback(this, null);
		HWNative nativeInstance = HWNative.getInstance();

		formsParam.put("appKey", appKey);
		formsParam.put("DeviceID", deviceID);
		formsParam.put("authId", authId);
		formsParam.put("code", cityCode);
		formsParam.put("encode", encode);
		formsParam.put("cellularProviderName", cellularProviderName);
		formsParam.put("mcc", mcc);
		formsParam.put("phone", mobile);
		formsParam.put("sysVersion", sysVersion);
		formsParam.put("network", network);
		formsParam.put("mnc", mnc);
		formsParam.put("appVersion", "1.2.3140");
		formsParam.put("requestName", requestName);
		formsParam.put("errorType", String.valueOf(errorType));
		formsParam.put("gzip", "true");

		Iterator iterator = formsParam.entrySet().iterator();
		int i = 0;
		// With the 15 entries put above and nothing else in the map, the array has 32 slots and
		// sign lands in slots 30 and 31.
		String[] params = new String[2 * (1 + formsParam.size())];
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			params[(2 * i)] = key;
			params[(1 + 2 * i)] = value;
			i++;
		}

		// The signature covers every field except gzip, in this fixed order, with errorType as its
		// decimal text.
		String signStr = "appKey=" + appKey + "&DeviceID=" + deviceID
				+ "&authId=" + authId + "&code=" + cityCode + "&encode="
				+ encode + "&cellularProviderName=" + cellularProviderName
				+ "&mcc=" + mcc + "&phone=" + mobile + "&sysVersion="
				+ sysVersion + "&network=" + network + "&mnc=" + mnc
				+ "&appVersion=1.2.3140&requestName="
				+ requestName + "&errorType=" + errorType;

		String encode2 = nativeInstance.signRequest(signStr);

		params[(2 * formsParam.size())] = "sign";
		params[(1 + 2 * formsParam.size())] = SocialReportCallback
				.urlEncode(encode2);

		// errorData, such as an error message's bytes, is sent as the POST body.
		ReportRequest request = new ReportRequest(errorCallback, errorData,
				"uploadErrorMsg.action", params);
		
		Components.getInstance().getDataStore().enqueue(request);
	}
}
