/*
 * Response that reads the "result" string from the "data" object; it stays empty when the key is
 * missing, the body is not JSON, or "data" is not an object.
 */
package info.ralrovan.personalsocialreport.other;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultTextResponse extends BaseResponse {
	
	private String result = "";
	
	@Override
	protected final void onParsed(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			result = jObj.getJSONObject("data").optString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final String getResult() {
		return result;
	}

}
