/*
 * Builds request URLs for the app's backend and for a tool service, then hands each to
 * AlrorexApiFactory with a caller-supplied processor that receives the parsed JSON or a bitmap.
 * Most methods fill the getURI() template with a relative path and pick an HTTP verb. Many also
 * attach a BaseAlrorexCache with a short id, either to cache a GET or to pair a write with the
 * list URL it affects. Shared state is read through singletons: EnvManager for server and channel,
 * AlrorexUserManager for the role, AlrorexCacheManager for cached payloads, and WeDefendReporter
 * for tool URLs and a device id. A few flows chain requests: education writes send three requests
 * through one AlrorexApiTask, and the auth-state query runs only after the profile fetch succeeds.
 */
package co.alrorex.comm.reconstruction.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.api.bean.NSUnit;
import co.alrorex.comm.api.bean.NSUserProfile;
import co.alrorex.comm.api.bean.ResidentAddress;
import co.alrorex.comm.reconstruction.api.processor.IImageProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.reconstruction.data.BaseAlrorexCache;
import co.alrorex.comm.reconstruction.data.IAlrorexCache;
import co.alrorex.comm.reconstruction.data.AlrorexCacheManager;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.x.WeDefendReporter;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static facade. Every method reads its configuration at call time, so a change of
 * server or channel in EnvManager applies to the next call without any reset.
 */
public class AlrorexApi {
	
	/**
	 * Returns a String.format template, not a finished URL. For example, a base "<server>" gives
	 * "<server>/%s", and String.format(getURI(), "api/v2/account") gives
	 * "<server>/api/v2/account". The path is passed as a format argument, so characters in the
	 * path are not treated as format syntax.
	 */
	public static String getURI() {
		return EnvManager.getInstance().getRock2Server() + "/%s";
	}

	/**
	 * Mobile and channel are concatenated as they are. The mobile becomes a path segment and the
	 * channel becomes the origin query value, with no URL encoding applied.
	 */
	public static void getOTP(String mobile, JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/sessions/" + mobile + "?origin=" + EnvManager.getInstance().getChannel()), processor);
	}

	/**
	 * The v3 variant sends no origin parameter and logs the full URL at error level under a fixed
	 * tag before sending.
	 */
	public static void getOTPWithSign(String mobile, JSONObjectProcessor processor){
		Log.e("co.alrorex.uledai",String.format(getURI(), "api/v3/sessions/" + mobile) );
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v3/sessions/" + mobile), processor);
	}


	/**
	 * The no-argument overload is a plain v2 GET. The overload below switches to a v3 PUT that is
	 * keyed by the application code.
	 */
	public static void getConfirmOTP(JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/loan_applications/send_otp"), processor);
	}
	/**
	 * Sends a body of the form {"bank_card_id": id}. If building that JSON throws, the trace is
	 * printed, no request is made and the processor is never called.
	 */
	public static void getConfirmOTP(String code,int id,JSONObjectProcessor processor){
		String url= String.format(getURI(), "api/v3/loan_applications/" + code + "/send_otp");
		try {
			JSONObject json = new JSONObject();
			json.put("bank_card_id", id);
			AlrorexApiFactory.executePut(url,json, processor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Login and registration share one POST whose body is whatever the caller built. logout sends
	 * a DELETE to the same sessions path.
	 */
	public static void loginOrRegister(JSONObject result, JSONObjectProcessor processor){
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/sessions"), result, processor);
	}
	
	public static void logout(JSONObjectProcessor processor){
		AlrorexApiFactory.executeDelete(String.format(getURI(), "api/v2/sessions"), processor);
	}
	
	public static void getBalance(JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/account"), processor);
	}
	
	public static void topup(JSONObject result, JSONObjectProcessor processor){
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/account/topup"), result, processor);
	}
	
	public static void withdraw(JSONObject result, JSONObjectProcessor processor){
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/account/withdraw"), result, processor);
	}
	
	/**
	 * The three getBankCards overloads hit the same list endpoint. They differ only by an optional
	 * payCode query value, inserted raw, or by a caller-chosen cache.
	 */
	public static void getBankCards(JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/bank_cards"), processor);
	}
	public static void getBankCards(String code,JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/bank_cards?payCode="+code), processor);
	}
	
	public static void getBankCards(JSONArrayProcessor processor, IAlrorexCache cache){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/bank_cards"), processor, cache);
	}
	
	/**
	 * Besides the POST, the factory receives the bank card list URL and cache id 6. deleteBankCard
	 * passes the same pair, so both writes point at the same cached list.
	 */
	public static void createBankCard(JSONObject result,JSONObjectProcessor processor){
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/bank_cards"),result, processor,
				String.format(getURI(), "api/v2/bank_cards"), new BaseAlrorexCache((short) 6));
	}
	
	/**
	 * Runs AlrorexLoadConfigTask on a new plain thread and returns at once. No handle is kept, so
	 * callers cannot wait for it or cancel it, and each call starts another thread.
	 */
	public static void loadConfigDatas(){
		AlrorexLoadConfigTask tool = new AlrorexLoadConfigTask();
		Thread thread = new Thread(tool);
		thread.start();
	}
	
	/**
	 * The items value is keys, then "_V", then the version. For example, keys "bank" with ver 3
	 * gives items=bank_V3.
	 */
	public static void getPartialConfigData(JSONObjectProcessor processor, String keys,int ver){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/config_datas?items=" + keys+"_V"+ver),processor);
	}
	
	/**
	 * The pre-process flag is set on the processor before it is handed to the factory, so it is
	 * already set when the response is handled. With a null processor the flag is skipped and the
	 * request still goes out.
	 */
	public static void getCreditLine(JSONObjectProcessor processor){
		if(processor != null){
			processor.setNeedPreProcessJson(true);
		}
		
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/credit_line"), processor);
	}
	
	public static void getThumbDocuments(JSONArrayProcessor processor){
		// Cache id 3 is the same id uploadDocument pairs with this thumb URL, so uploads and thumb
		// listing share one cache slot.
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/documents?style=thumb"), processor, new BaseAlrorexCache((short) 3));
	}
	
	/**
	 * A null or empty url does nothing, and the processor is never called. When AlrorexPicture
	 * already yields a bitmap, success runs on the calling thread. Otherwise the picture goes to a
	 * AlrorexLoadDocumentTask with the same processor.
	 */
	public static void showDocument(String url, IImageProcessor processor){
		if(url != null && url.length() > 0){
			AlrorexPicture document = new AlrorexPicture(url);
			Bitmap bitmap = document.getBitmap();
			if(bitmap != null){
				if(processor != null){
					processor.success(bitmap);
				}
			}
			else{
				AlrorexLoadDocumentTask taks = new AlrorexLoadDocumentTask(processor);
				taks.execute(document);
			}
		}
	}
	
	public static void uploadDocument(String documentUrl, File file, JSONObjectProcessor processor){
		// Uploads the file with the document URL to the documents endpoint. It also passes the
		// thumb list URL with cache id 3, the slot getThumbDocuments reads.
		AlrorexApiFactory.executeUpload(String.format(getURI(), "api/v2/documents"), documentUrl, file, processor,
				String.format(getURI(), "api/v2/documents?style=thumb"), new BaseAlrorexCache((short) 3));
	}
	
	public static void getDues(JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/dues"), processor);
	}
	/**
	 * The time string is appended unencoded as start_date. The no-argument overload above requests
	 * all dues.
	 */
	public static void  getDues(String time, JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(),  "api/v2/dues?"+"start_date="+time), processor);

	}
	
	/**
	 * Sets the same pre-process flag as getCreditLine and caches the education list under id 2.
	 * createEducation and updateEducation pass that same id.
	 */
	public static void getEducations(JSONArrayProcessor processor){
		if(processor != null){
			processor.setNeedPreProcessJson(true);
		}
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/educations"), processor, new BaseAlrorexCache((short) 2));
	}
	
	/**
	 * Nothing is sent when AlrorexApiFactory.isApiOpen() is false, and the processor is not called
	 * in that case. Otherwise one AlrorexApiTask carries the POST followed by two cached GETs.
	 */
	public static void createEducation(JSONObject result, JSONObjectProcessor processor){
		String url = String.format(getURI(), "api/v2/educations");
		String installmentUrl = String.format(getURI(), "api/v3/installments");
		if(AlrorexApiFactory.isApiOpen()){
			AlrorexApiTask tool = new AlrorexApiTask(processor);
			try {
				// All three requests are built before execute. If building the POST body throws
				// UnsupportedEncodingException, nothing is sent and processor.localError() reports
				// it.
				HttpRequestBase createRequest = AlrorexApiFactory.createHttpPostRequest(url, result);
				HttpRequestBase eduCacheRequest = AlrorexApiFactory.createHttpGetRequestWithCache(url, new BaseAlrorexCache((short) 2));
				// Installments use cache id 0, the same slot getInstallments reads. An education
				// change is followed by a fetch of the installment data.
				HttpRequestBase installmentCacheRequest = AlrorexApiFactory.createHttpGetRequestWithCache(installmentUrl, new BaseAlrorexCache((short) 0));
				// Order matters: the create comes first, then the education list refresh (id 2),
				// then the installments refresh (id 0).
				tool.execute(createRequest, eduCacheRequest, installmentCacheRequest);
			} catch (UnsupportedEncodingException e) {
				processor.localError();
			}
		}
	}
	
	/**
	 * Same three-step pattern as createEducation, but the first request is a PATCH on the single
	 * education id.
	 */
	public static void updateEducation(int id, JSONObject result, JSONObjectProcessor processor){
		String url = String.format(getURI(), "api/v2/educations/" + id);
		String eduUrl = String.format(getURI(),"api/v2/educations/");
		String installmentUrl = String.format(getURI(), "api/v3/installments");
		if(AlrorexApiFactory.isApiOpen()){
			AlrorexApiTask tool = new AlrorexApiTask(processor);
			try {
				HttpRequestBase updateRequest = AlrorexApiFactory.createHttpPatchRequest(url, result);
				HttpRequestBase eduCacheRequest = AlrorexApiFactory.createHttpGetRequestWithCache(eduUrl, new BaseAlrorexCache((short) 2));
				HttpRequestBase installmentCacheRequest = AlrorexApiFactory.createHttpGetRequestWithCache(installmentUrl, new BaseAlrorexCache((short) 0));
				tool.execute(updateRequest, eduCacheRequest, installmentCacheRequest);
			} catch (UnsupportedEncodingException e) {
				processor.localError();
			}
		}
	}
	
	public static void getInstallments(JSONObjectProcessor processor){
		// Uses executeGetAlways with cache id 0, the slot that both education writes refresh.
		AlrorexApiFactory.executeGetAlways(String.format(getURI(), "api/v3/installments"), processor, new BaseAlrorexCache((short) 0));
	}
	
	public static void getLiaisons(JSONArrayProcessor processor){
		// The liaison list is cached under id 4. Create, update and delete below all pass the list
		// URL with that id.
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/liaisons"), processor, new BaseAlrorexCache((short) 4));
	}
	
	public static void createLiaison(JSONObject result, JSONObjectProcessor processor){
		String url = String.format(getURI(), "api/v2/liaisons");
		AlrorexApiFactory.executePost(url, result, processor, url, new BaseAlrorexCache((short) 4));
	}
	
	/**
	 * The PATCH targets the item URL, but the URL paired with cache id 4 is the collection URL,
	 * matching getLiaisons.
	 */
	public static void updateLiaison(int id, JSONObject result, JSONObjectProcessor processor){
		String url = String.format(getURI(), "api/v2/liaisons/" + id);
		String liaisonUrl = String.format(getURI(), "api/v2/liaisons");
		AlrorexApiFactory.executePatch(url, result, processor, liaisonUrl, new BaseAlrorexCache((short) 4));
	}
	
	/**
	 * Same pairing as updateLiaison, with a DELETE on the item.
	 */
	public static void delectLiaison(int id,JSONObjectProcessor processor){
		String url=String.format(getURI(), "api/v2/liaisons/" + id);
		String liaisonUrl=String.format(getURI(), "api/v2/liaisons");
		AlrorexApiFactory.executeDelete(url, processor, liaisonUrl, new BaseAlrorexCache((short) 4));
	}
	
	public static void getLoanApplications(JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/loan_applications"), processor);
	}
	
	public static void getLoanApplication(int id, JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/loan_applications/" + id), processor);
	}
	
	/**
	 * Mutates the caller's JSON in place by adding source_id 1 and the WeDefendReporter device id
	 * under "device_info". If "device_info" is absent, getJSONObject throws, the trace is printed,
	 * and the POST still goes out without those fields.
	 */
	public static void createLoanApplication(JSONObject result,JSONObjectProcessor processor){
		try {
			JSONObject deviceInfo = result.getJSONObject("device_info");
			deviceInfo.put("source_id", 1);
			deviceInfo.put("wdid", WeDefendReporter.getInstance().getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/loan_applications"), result, processor);
	}
	
	public static void getLoans(JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/loans"), processor);
	}
	
	/**
	 * The id is a String here but an int in getLoanApplication. Both are concatenated directly
	 * into the path.
	 */
	public static void getLoan(String id, JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/loans/" + id), processor);
	}
	
	public static void getProduct(int id, JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/products/" + id), processor);
	}
	
	public static void getStudentProfile(JSONObjectProcessor processor){
		if(processor != null){
			processor.setNeedPreProcessJson(true);
		}
		// The student profile uses cache id 1, the same slot createOrUpdateProfile passes with its
		// PUT.
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v3/profile"), processor, new BaseAlrorexCache((short) 1));
	}
	
	public static void createOrUpdateProfile(JSONObject result, JSONObjectProcessor processor){
		String url = String.format(getURI(), "api/v3/profile");
		AlrorexApiFactory.executePut(url, result, processor, url, new BaseAlrorexCache((short) 1));
	}
	
	public static void checkSecurityCode(JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/security_code"), processor);
	}
	
	/**
	 * Creating a code is a POST, verifying one is a POST to /verify, and changing one is a PATCH
	 * on the same resource.
	 */
	public static void createSecurityCode(JSONObject result, JSONObjectProcessor processor){
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/security_code"), result, processor);
	}
	
	public static void checkSecurityCodeMatches(JSONObject result, JSONObjectProcessor processor){
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/security_code/verify"), result, processor);
	}
	
	public static void getTransactions(JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/account/transactions"), processor);
	}
	
	public static void updateSecurityCode(JSONObject result, JSONObjectProcessor processor) {
		AlrorexApiFactory.executePatch(String.format(getURI(), "api/v2/security_code"), result, processor);
	}
	
	public static void deleteBankCard(int id, JSONObjectProcessor processor){
		// Deletes one card and pairs the list URL with cache id 6, as createBankCard does.
		AlrorexApiFactory.executeDelete(String.format(getURI(), "api/v2/bank_cards/"+id), processor,
				String.format(getURI(), "api/v2/bank_cards"), new BaseAlrorexCache((short) 6));
	}
	
	/**
	 * Adds the same device_info enrichment as createLoanApplication, with the same fall-through on
	 * a missing object. It then sends a PATCH keyed by the code string.
	 */
	public static void updateLoanApplication(String code, JSONObject jsonObject, JSONObjectProcessor processor) {
		try {
			JSONObject deviceInfo = jsonObject.getJSONObject("device_info");
			deviceInfo.put("source_id", 1);
			deviceInfo.put("wdid", WeDefendReporter.getInstance().getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlrorexApiFactory.executePatch(String.format(getURI(), "api/v2/loan_applications/"+ code), jsonObject, processor);
	}
	/**
	 * OTP confirmation uses the v3 path, while plain confirmation below uses v2. Both POST the
	 * caller's body unchanged.
	 */
	public static void otp_confirmationLoadnApplication(String code,JSONObject result,JSONObjectProcessor processor) {
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v3/loan_applications/" + code + "/otp_confirm"),result, processor);
	}
	public static void confirmationLoanApplication(String code,JSONObject result,JSONObjectProcessor processor) {
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/loan_applications/" + code + "/confirm"), result, processor);
	}
	/**
	 * WebView.loadUrl must be called on the UI thread. The page is requested with the header map
	 * from AlrorexApiFactory.getAlrorexHtmlHeaderMap().
	 */
	public static void showLoanAgreement(String code,WebView view) {
		String url = String.format(getURI(), "api/v3/loan_applications/" + code + "/loan_agreement");
		view.loadUrl(url, AlrorexApiFactory.getAlrorexHtmlHeaderMap());
	}
	/**
	 * Unlike showLoanAgreement, this uses the v2 path and appends the qudao argument as the origin
	 * query value, unencoded.
	 */
	public static void showLoanPayAgreement(String code,WebView view,String qudao) {
		String url = String.format(getURI(), "api/v2/loan_applications/" + code + "/loan_agreement"+"?origin="+qudao);
		view.loadUrl(url, AlrorexApiFactory.getAlrorexHtmlHeaderMap());
	}
	
	/**
	 * Loads the installment agreement page with the same header map as the other agreement pages.
	 * Like them, it must run on the UI thread.
	 */
	public static void showInstallmentAgreement(String installment,WebView webView){
		String url = String.format(getURI(), "api/v2/loan_applications/installment/" + installment);
		webView.loadUrl(url, AlrorexApiFactory.getAlrorexHtmlHeaderMap());
	}

	public static void getPromotionInfo(JSONArrayProcessor processor){
		// executeGetAlways with cache id 5. setUserIdentity pairs this same URL and id with its
		// PUT, and getPromotionInCache reads that slot.
		AlrorexApiFactory.executeGetAlways(String.format(getURI(), "api/v3/promotions"), processor, new BaseAlrorexCache((short) 5));
	}
	
	/**
	 * Same promotions URL with no cache argument.
	 */
	public static void getPromotionInfoNoCache(JSONArrayProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v3/promotions"), processor);
	}
	
	/**
	 * Synchronous read of cache id 5 with no network access. Elsewhere in this class, cache reads
	 * are checked for null or empty before use.
	 */
	public static String getPromotionInCache(){
		return AlrorexCacheManager.getInstance().getCache((short) 5);
	}
	
	/**
	 * Only what AlrorexPicture already yields for the key is returned. Unlike showDocument, there
	 * is no fallback to a loading task.
	 */
	public static Bitmap getImageInCache(String key){
		AlrorexPicture pic = new AlrorexPicture(key);
		return pic.getBitmap();
	}
	
	public static void getInvitationInfo(JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/user/invitees"), processor);
	}
	
	public static void getCouponsList(JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/account/coupons"), processor);
	}
	
	/**
	 * Builds the same URL as checkLoanApplyAllow. The data argument is not placed in the URL.
	 */
	public static void checkApplicationAllowed(String data, JSONObjectProcessor processor){
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v3/user/infos_and_application_allowed"), processor);
	}
	
	public static void checkApplicationTenor(String amount,String tenor, JSONObjectProcessor processor){
		// Amount and tenor go into the query string exactly as given.
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/loan_applications/check?amount="+amount+"&tenor="+tenor), processor);
	}
	
	/**
	 * Fire-and-forget call with a null processor. The body is {"origin": channel, "actions":
	 * [{"action": "activation", "value": 1}]}, and any exception while building or sending it is
	 * printed and swallowed.
	 */
	public static void activation(){
		String url = String.format(getURI(), "api/v2/client_activities");
		try {
			JSONObject json = new JSONObject();
			json.put("origin", EnvManager.getInstance().getChannel());
			
			JSONArray array = new JSONArray();
			JSONObject subJson = new JSONObject();
			subJson.put("action", "activation");
			subJson.put("value", 1);
			array.put(subJson);
			json.put("actions", array);
			
			AlrorexApiFactory.executePost(url, json, null);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The v3 body is flat: origin, idfa, appVersion, action and appId. Because the catch is for
	 * Exception, a runtime failure inside getDeviceId, such as a SecurityException from the
	 * telephony service, is also swallowed and no request is sent.
	 */
	public static void activationV3(){
		String url = String.format(getURI(), "api/v3/client_activities");
		try {
			JSONObject json = new JSONObject();
			json.put("origin", EnvManager.getInstance().getChannel());
			json.put("idfa", getDeviceId());
			json.put("appVersion", EnvManager.getInstance().getAppVersionName());
			json.put("action", "activation");
			json.put("appId", "APP_ID_PLACEHOLDER");
			
			AlrorexApiFactory.executePost(url, json, null);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** 获取设备ID*/
	public static String getDeviceId() {
		// Joins the telephony device id, the SIM serial and the Android id in that fixed order,
		// skipping any that are null. It returns the String.hashCode of the result in decimal. The
		// value is a 32-bit hash, so it can be negative (for example "-12345") and different
		// inputs can give the same result.
		String deviceId = null;
		String simSerialNumber = null;
		String androidId = null;
        TelephonyManager tm = (TelephonyManager) AppApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        simSerialNumber = tm.getSimSerialNumber();
        androidId = Settings.System.getString(AppApplication.getApplication().getContentResolver(),Settings.Secure.ANDROID_ID);

        StringBuilder sb = new StringBuilder();
        if (deviceId != null) {
            sb.append(deviceId);
        }

        if (simSerialNumber != null) {
            sb.append(simSerialNumber);
        }

        if (androidId != null) {
            sb.append(androidId);
        }
        
        // Hashing means the raw identifiers are never returned. Only the decimal hash string
        // leaves this method.
        return String.valueOf(sb.toString().hashCode());
    }

	public static void getRepayAmount(JSONObjectProcessor processor) {
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v2/user/repay_amount"), processor);
	}
	
	/**
	 * The repay body is posted unchanged. getRepayAmount above is the matching GET on the same
	 * user area.
	 */
	public static void repay(JSONObject data, JSONObjectProcessor processor) {
		AlrorexApiFactory.executePost(String.format(getURI(), "api/v2/user/repay"), data, processor);
	}
	
	/**
	 * Card verification is a v3 PUT with the caller's body and no cache.
	 */
	public static void submitBankCard(JSONObject data, JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v3/bank_cards/verify");
		AlrorexApiFactory.executePut(url, data, processor);
	}
	
	public static void checkLoanApplyAllow(JSONObjectProcessor processor) {
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v3/user/infos_and_application_allowed"), processor);
	}
	
	/**
	 * The product code and AlrorexUtil.getMobile() are concatenated into the query without
	 * encoding.
	 */
	public static void getRromotionProduct(String code, JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v3/alrorex_product?alrorex_product_code=" + code + "&mobile=" + AlrorexUtil.getMobile());
		AlrorexApiFactory.executeGet(url, processor);
	}

	/**
	 * The mobile comes from the "userinfo" SharedPreferences key "X-User-Mobile" and defaults to
	 * an empty string. The URL is resolved by WeDefendReporter rather than getURI, so this request
	 * goes to the tool service.
	 */
	public static void isAlipayAuthorizeQuery(JSONObjectProcessor processor) {
		String mobile = "";
		SharedPreferences preferences = AppApplication.getApplication().getSharedPreferences("userinfo", 0);
		if(preferences != null) {
			mobile = preferences.getString("X-User-Mobile", "");
		}
		String url = WeDefendReporter.getInstance().getWedefendToolUrl("tools/alipay/auth?account=" + mobile);
		AlrorexApiFactory.executeGet(url, processor);
	}

	/**
	 * Posts name, id, photo and account to the tool service's face detection path. If a put
	 * throws, the trace is printed and the body is sent with the fields added so far.
	 */
	public static void checkFace(String userName, String cnid, String image, JSONObjectProcessor processor) {
		String url = WeDefendReporter.getInstance().getWedefendToolUrl("tools/facedetection");
		
		JSONObject data = new JSONObject();
		try {
			data.put("name", userName);
			data.put("id", cnid);
			data.put("photo", image);
			data.put("account", AlrorexUtil.getMobile());
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlrorexApiFactory.executePost(url, data, processor);
	}

    /**
     * Same payload and error handling as checkFace, sent to the facedetection2 path instead.
     */
    public static void checkFace2(String userName, String cnid, String image, JSONObjectProcessor processor) {
        String url = WeDefendReporter.getInstance().getWedefendToolUrl("tools/facedetection2");

        JSONObject data = new JSONObject();
        try {
            data.put("name", userName);
            data.put("id", cnid);
            data.put("photo", image);
            data.put("account", AlrorexUtil.getMobile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlrorexApiFactory.executePost(url, data, processor);
    }
	
	/**
	 * Contact time is written with a PUT, so one call either creates or replaces the value.
	 */
	public static void createOrUpdateContactTime(JSONObject data, JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v2/loan_applications/contact_time");
		AlrorexApiFactory.executePut(url, data, processor);
	}
	
	/**
	 * Two requests run in sequence. The role-dependent profile is fetched first only to read its
	 * "name", which stays empty if absent, and then the auth-state query is sent. The caller's
	 * processor sees only the second response. A null processor (AlrorexCacheManager.cacheData)
	 * only fills cache id 9.
	 */
	public static void getCreditInfoAuthState(final JSONObjectProcessor processor) {
		getProfile(new JSONObjectProcessor(processor != null ? processor.getContext() : null) {

			@Override
			public void success(JSONObject json) throws Exception {
				String name = "";
				if(json.has("name")) {
					name = json.getString("name");
				}
				AlrorexApiFactory.executeGetAndSaveCache(AlrorexApi.getQueryAuthStateUrl(name), processor, new BaseAlrorexCache((short) 9));
			}
			
		});
	}
	
	/**
	 * Same profile-then-query chain as the overload above, but the final request uses executeGet
	 * with the caller's cache instead of saving into id 9. processor.getContext() is called
	 * immediately, so processor must not be null.
	 */
	public static void getCreditInfoAuthState(final JSONObjectProcessor processor, final IAlrorexCache cache) {
		getProfile(new JSONObjectProcessor(processor.getContext()) {

			@Override
			public void success(JSONObject json) throws Exception {
				String name = "";
				if(json.has("name")) {
					name = json.getString("name");
				}
				AlrorexApiFactory.executeGet(AlrorexApi.getQueryAuthStateUrl(name), processor, cache);
			}
			
		});
	}
	
	/**
	 * Builds "tools/checkAuth?account=<mobile>&position=<role int>&name=<name>" and appends
	 * "&city=<city>" only when cache id 7 holds company data with a non-empty city. For example,
	 * role 2 with no cached company gives ...&position=2&name=A with no city. Values are not
	 * URL-encoded.
	 */
	public static String getQueryAuthStateUrl(String name) {
		StringBuilder sb = new StringBuilder();
		String position = "";
		String city = "";
		sb.append("tools/checkAuth?");
		sb.append("account=" + AlrorexUtil.getMobile());
		position = "" + AlrorexUserManager.getInstance().getIdentity();
		sb.append("&position=" + position);
		sb.append("&name=" + name);
		String cacheInfo = AlrorexCacheManager.getInstance().getCache((short) 7);
		if(cacheInfo != null && !cacheInfo.isEmpty()) {
			NSUnit profile = FastJsonTools.getObject(cacheInfo, NSUnit.class);
			if(profile != null) {
				ResidentAddress address = profile.getCompany_address();
				if(address != null && address.getCity() != null && !address.getCity().isEmpty()) {
					city = address.getCity();
					sb.append("&city=" + city);
				}
			}
		}
		return WeDefendReporter.getInstance().getWedefendToolUrl(sb.toString());
	}
	
//	"account"（手机号）,"ret"(运营商取数结果)，"name"（姓名）,"cnid"（身份证）
	public static void submitPersonalSocialReport(int ret, JSONObject report, JSONObjectProcessor processor) {
		// Runs only when cache id 8, which getNSProfile fills, has content. Otherwise nothing is
		// sent and the processor is never called.
		String cacheInfo = AlrorexCacheManager.getInstance().getCache((short) 8);
		if(cacheInfo != null && !cacheInfo.isEmpty()) {
			NSUserProfile profile = FastJsonTools.getObject(cacheInfo, NSUserProfile.class);
			String url = WeDefendReporter.getInstance().getWedefendToolUrl("tools/personalSocialReport");
			
			JSONObject data = new JSONObject();
			try {
				data.put("account", AlrorexUtil.getMobile());
				data.put("ret", ret);
				data.put("data", report);
				// If the cached text parses to null, the exception from reading it is caught with
				// the JSON errors. The body is then sent with only account, ret and data.
				data.put("cnid", profile.getCnid());
				data.put("name", profile.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			AlrorexApiFactory.executePost(url, data, processor);
		}
		
	}
	
	public static void checkCreditCardNO(String cardNO, JSONObjectProcessor processor) {
		// The card number becomes a path segment on the main backend, while the two card checks
		// below go to the tool service.
		String url = String.format(getURI(), "api/v2/isCreditCard/" + cardNO);
		AlrorexApiFactory.executeGet(url, processor);
	}
	
	public static void submitCreditCard(String cardNO, String name, String account, JSONObjectProcessor processor) {
		// Card, name and account are placed in the query unencoded. checkCreditCardCash adds the
		// cash answer as the answer parameter.
		String url = WeDefendReporter.getInstance().getWedefendToolUrl("tools/auth/card?card=" + cardNO + "&name=" + name + "&account=" + account);
		AlrorexApiFactory.executeGet(url, processor);
	}
	
	public static void checkCreditCardCash(String card, String name, String account, String cash, JSONObjectProcessor processor) {
		String url = WeDefendReporter.getInstance().getWedefendToolUrl("tools/auth/answer?card=" + card + "&name=" + name + "&account=" + account + "&answer=" + cash);
		AlrorexApiFactory.executeGet(url, processor);
	}
	
	public static void getUserIdentity(JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v3/user/login_info");
		AlrorexApiFactory.executeGet(url, processor);
	}

	/**
	 * PUTs {"roleType": roleType}. The promotions URL is paired with cache id 5, so a role change
	 * is linked to the cached promotions that getPromotionInfo reads.
	 */
	public static void setUserIdentity(int roleType, JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v3/user/role_type");
		String getPromotionInfoUrl = String.format(getURI(), "api/v3/promotions");
		JSONObject data = new JSONObject();
		try {
			data.put("roleType", roleType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlrorexApiFactory.executePut(url, data, processor, getPromotionInfoUrl, new BaseAlrorexCache((short) 5));
	}
	
	public static void getNSUnitInfo(JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v2/companies/latest");
		// Company data is cached under id 7, which getQueryAuthStateUrl reads for the city.
		AlrorexApiFactory.executeGet(url, processor, new BaseAlrorexCache((short) 7));
	}
	
	public static void createNSUnitInfo(String data, JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v2/companies");
		String getUnitUrl = String.format(getURI(), "api/v2/companies/latest");
		// After the POST, "companies/latest" is the URL paired with cache id 7, the same one
		// getNSUnitInfo requests.
		AlrorexApiFactory.executePost(url, data, processor, getUnitUrl, new BaseAlrorexCache((short) 7));
	}
	
	public static void updateNSUnitInfo(String id, String data, JSONObjectProcessor processor) {
		String url = String.format(getURI(), "api/v2/companies/" + id);
		// The item URL itself is passed as the paired URL with cache id 7.
		AlrorexApiFactory.executePut(url, data, processor, url, new BaseAlrorexCache((short) 7));
	}
	
	public static void getNSProfile(JSONObjectProcessor processor){
		if(processor != null){
			processor.setNeedPreProcessJson(true);
		}
		// Uses the pre-process flag and cache id 8, the slot that submitPersonalSocialReport
		// reads.
		AlrorexApiFactory.executeGet(String.format(getURI(), "api/v3/salariat/profile"), processor, new BaseAlrorexCache((short) 8));
	}
	
	/**
	 * Role 2 selects the salariat profile (cache id 8). Any other value selects the student
	 * profile (cache id 1).
	 */
	public static void getProfile(JSONObjectProcessor processor) {
		int roleType = AlrorexUserManager.getInstance().getIdentity();
		switch (roleType) {
		case 2:
			getNSProfile(processor);
			break;
		default:
			getStudentProfile(processor);
			break;
		}
	}

    public static void createOrUpdateNSProfile(String data, JSONObjectProcessor processor) {
        String url = String.format(getURI(), "api/v3/salariat/profile");
        // The PUT and its paired URL are the same profile URL, kept under cache id 8.
        AlrorexApiFactory.executePut(url, data, processor, url, new BaseAlrorexCache((short) 8));
    }

	/**
	 * Both message calls pass userIdentify as message_id. refresh takes no page, while page adds
	 * page_count.
	 */
	public static void freshNotificationMessage(String userIdentify, JSONArrayProcessor processor) {
		String url = String.format(getURI(), "api/v3/user_messages?message_id=" + userIdentify + "&operate=refresh");
		AlrorexApiFactory.executeGet(url, processor);
	}

	public static void getNotificationMessage(String userIdentify, int page, JSONArrayProcessor processor) {
		String url = String.format(getURI(), "api/v3/user_messages?message_id=" + userIdentify + "&operate=page&page_count=" + page);
		AlrorexApiFactory.executeGet(url, processor);
	}
	
	/**
	 * Marks messages as read with the caller's body. unreadMessageCount below reads the count
	 * back.
	 */
	public static void hasReadMessage(JSONObject data,JSONObjectProcessor  processor)
	{	
		String url = String.format(getURI(), "api/v3/user_messages/has_read");
		AlrorexApiFactory.executePost(url, data, processor);
	}
	public static void unreadMessageCount(JSONObjectProcessor processor)
	{	
		String url = String.format(getURI(), "api/v3/user_messages/unread_count");
		AlrorexApiFactory.executeGet(url, processor);
	}
	public static void getFreeRepayAllAmount(String loan,JSONObjectProcessor processor)
	{
		String url = String.format(getURI(), "api/v3/user/free_repay_amount/" + loan);
		AlrorexApiFactory.executeGet(url, processor);
		
	}
	/**
	 * Same URL as getFreeRepayAllAmount, but a POST with a body performs the repayment instead of
	 * querying the amount.
	 */
	public static void freeRepay(String loan,JSONObject data,JSONObjectProcessor processor)
	{
		String url = String.format(getURI(), "api/v3/user/free_repay_amount/" + loan);
		AlrorexApiFactory.executePost(url, data, processor);
	}
	public static void getGeneralRepayAmount(String loan,JSONObjectProcessor processor)
	{
		String url = String.format(getURI(), "api/v3/user/general_repay_amount/" + loan);
		AlrorexApiFactory.executeGet(url, processor);
		
	}
	/**
	 * A null or empty loanID requests the general coupon list. Any other value requests coupons
	 * for that loan.
	 */
	public static void getCouponsListV3(String loanID, JSONArrayProcessor processor){
		String url;
		if(loanID!=null && !loanID.isEmpty()){
			url=String.format(getURI(),"api/v3/account/coupons/"+loanID);
		}
		else{
			url=String.format(getURI(),"api/v3/account/coupons");
		}
		AlrorexApiFactory.executeGet(url, processor);
	}
		
	public static void getCouponDeduction(String loanID,String coupon_id,  JSONObjectProcessor processor){
		// Loan id goes in the path and coupon_id in the query, both unencoded.
		String url=String.format(getURI(),"api/v3/account/coupon/deduction/"+loanID+"?coupon_id="+coupon_id);
		AlrorexApiFactory.executeGet(url, processor);
	
		
	}

	
	
	public static void getExchangeCodeInfo(JSONObject data ,JSONObjectProcessor processor){
		String url=String.format(getURI(), "api/v3/exchange_codes/redeem");
		AlrorexApiFactory.executePost(url, data, processor);
		
	}
	/**
	 * The PUT goes to general_repay, a different path from the general_repay_amount GET.
	 */
	public static void currentRepay(String loan,JSONObject data,JSONObjectProcessor processor){
		String url = String.format(getURI(), "api/v3/user/general_repay/" + loan);
		AlrorexApiFactory.executePut(url, data, processor);
		
	}
	/**
	 * The caller's body goes to the tool service, like the face and card checks.
	 */
	public static void authInfoReport(JSONObject data,JSONObjectProcessor processor){
		String url = WeDefendReporter.getInstance().getWedefendToolUrl("tools/authInfoReport");
		AlrorexApiFactory.executePost(url, data, processor);		
	}

	public static void getPaymentState(String payment,JSONObjectProcessor processor){
		String url = String.format(getURI(), "api/v3/umpay/payment_channel/" + payment);
		AlrorexApiFactory.executeGet(url, processor);
	}

	//开通银通卡跳转界面请求
	public static void getWldBindCardUrl(JSONObject data,JSONObjectProcessor processor){
		// Asks the backend for a bind-card URL by POSTing the caller's body. The response is
		// returned through the processor.
		String url = String.format(getURI(), "api/v3/getWldBindCardUrl");
		AlrorexApiFactory.executePost(url, data, processor);
	}

}
