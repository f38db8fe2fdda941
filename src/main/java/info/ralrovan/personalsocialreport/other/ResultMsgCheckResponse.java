/*
 * Response whose parse step reads "resultMsg" from the "data" object; if the body is not JSON or
 * lacks "data", the exception is caught and its stack trace printed.
 */
package info.ralrovan.personalsocialreport.other;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultMsgCheckResponse extends BaseResponse {
	
	@Override
	protected final void onParsed(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			jObj.getJSONObject("data").optString("resultMsg").equals("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
