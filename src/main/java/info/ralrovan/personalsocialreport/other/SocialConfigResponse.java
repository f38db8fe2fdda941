/*
 * Parses the social configuration: timestamp, encoding, social URL and note, the login form
 * fields, and two lists of scripted page requests. Form fields become StringTriples of name,
 * description and extra. Login and social request entries both go through parseLoginRequest and
 * become BeanRequests. ConfigCallback2 and LoginListsCallback read the lists through the getters,
 * which return the field lists themselves.
 */
package info.ralrovan.personalsocialreport.other;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocialConfigResponse extends BaseResponse {
	private long timestamp = 0;
	private String encode = "";
	private String socialMessage = "";
	private String socialUrl = "";
	private List forms = new ArrayList();
	private List loginRequests = new ArrayList();
	private List socialRequests = new ArrayList();
	
	private String formsJson = "";
	
	@Override
	public final void onParsed(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			// rawJson is set before "data" is read, so it holds the whole body even when "data" is
			// missing; in that case the exception leaves every other field at its default.
			rawJson = jObj.toString();
			JSONObject body = jObj.getJSONObject("data");

			timestamp = body.optLong("timestamp");
			encode = body.optString("encode");
			socialUrl = body.optString("socialUrl");
			socialMessage = body.optString("socialMessage");
			JSONArray fArray = body.optJSONArray("forms");
			// formsJson and forms stay empty unless there is at least one form field, and an empty
			// forms list is what makes ConfigCallback2 build the default form.
			if (fArray != null && fArray.length() > 0) {
				formsJson = fArray.toString();
				for (int i = 0; i < fArray.length(); i++) {
					StringTriple f = new StringTriple();
					// getJSONObject throws when an entry is not an object, which ends all parsing
					// and drops the later fields and the request lists.
					JSONObject fObj = fArray.getJSONObject(i);
					f.first = fObj.optString("name");
					f.second = fObj.optString("desc");
					f.third = fObj.optString("extra");
					forms.add(f);
				}
			}
			JSONArray lArray = body.optJSONArray("loginRequest");
			if (lArray != null && lArray.length() > 0) {
				for (int i = 0; i < lArray.length(); i++) {
					// Each entry is added as a request even when its parsing stopped early.
					BeanRequest r = parseLoginRequest(lArray.getJSONObject(i));
					loginRequests.add(r);
				}
			}
			JSONArray sArray = body.optJSONArray("socialRequest");
			if (sArray != null && sArray.length() > 0) {
				for (int i = 0; i < sArray.length(); i++) {
					BeanRequest s = parseLoginRequest(sArray.getJSONObject(i));
					socialRequests.add(s);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String rawJson = "";
	public final String getRawJson() {
		return rawJson;
	}
	public final String getFormsJson() {
		return formsJson;
	}
	
	/**
	 * Fills one BeanRequest from a request entry. Any exception, such as a missing "start" or
	 * "verify" object, ends parsing at that point and returns the request with the fields read so
	 * far and defaults for the rest.
	 */
	private static BeanRequest parseLoginRequest(JSONObject lObj) {
		BeanRequest r = new BeanRequest();
		try {
			r.requestName = lObj.optString("name");
			JSONObject sObj = lObj.optJSONObject("start");
			r.startUrl = sObj.optString("url");
			r.startEndUrl = sObj.optString("endUrl");
			r.startEndTag = sObj.optString("endTag");
			r.startDelayTime = sObj.optLong("delayTime");
			r.startCompleteScript = sObj.optString("completeScript");
			r.httpTag = lObj.optBoolean("httpTag");
			// Headers, method and a post's data are read only when httpTag is true. A missing "heads"
			// object stops parsing of the rest of this entry.
			if (r.httpTag) {
				JSONObject hObj = lObj.getJSONObject("heads");
				JSONArray names = hObj.names();
				for (int i = 0; i < names.length(); i++) {
					String key = names.getString(i);
					String value = hObj.getString(key);
					r.heads.put(key, value);
				}
				r.method = lObj.optString("method");
				// The method match is exact and case-sensitive, so only the value "post" causes
				// postData to be read.
				if (r.method.equals("post")) {
					r.postData = lObj.optString("postData");
				}
			}
			//verify
			r.needVerify = lObj.optBoolean("verifyTag");
			// Verify settings are read only when verifyTag is true; otherwise those fields keep
			// BeanRequest's defaults.
			if (r.needVerify) {
				JSONObject vObj = lObj.optJSONObject("verify");
				r.verifyEndUrl = vObj.optString("endUrl");
				r.verifyEndTag = vObj.optString("endTag");
				r.verifyDelayTime = vObj.optLong("delayTime");
				r.verifyCompleteScript = vObj.optString("completeScript");
				r.verifyInclude = vObj.optString("include");
				r.verifyExclusive = vObj.optString("exclusive");
				r.verifyScript = vObj.optString("script");
			}
			// "urlRepete" is the key as written in the data; a missing key means false.
			r.allowRepeatUrl = lObj.optBoolean("urlRepete", false);
			r.pagination = lObj.optBoolean("pagination");
			// The "pageType" value is stored as resultKey, and the "script" value as cleanScript.
			r.resultKey = lObj.optString("pageType");
			r.cleanScript = lObj.optString("script");
			r.alertScript = lObj.optString("alertScript");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final String getEncode() {
		return encode;
	}
	
	public final String getSocialUrl() {
		return socialUrl;
	}
	
	public final String getSocialMessage() {
		return socialMessage;
	}

	public final List getForms() {
		return forms;
	}
	
	public final List getLoginRequests() {
		return loginRequests;
	}
	
	public final List getSocialRequests() {
		return socialRequests;
	}
	
}
