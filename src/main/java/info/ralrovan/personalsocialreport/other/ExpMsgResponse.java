/*
 * Response that reads the "expMsg" string from the "data" object; the value is empty when the key
 * is missing, the body is not JSON, or "data" is not an object.
 */
package info.ralrovan.personalsocialreport.other;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpMsgResponse extends BaseResponse {
	private String expMsg = "";
	
	@Override
	protected final void onParsed(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			expMsg = jObj.getJSONObject("data").optString("expMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final String getExpMsg() {
		return expMsg;
	}
	
}
