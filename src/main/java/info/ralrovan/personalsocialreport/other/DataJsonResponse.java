/*
 * Response that keeps the JSON body's "data" object, re-serialized as a string; it stays empty
 * when parsing fails or "data" is not an object.
 */
package info.ralrovan.personalsocialreport.other;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataJsonResponse extends BaseResponse {
	
	private String data = "";
	
	@Override
	protected final void onParsed(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			data = jObj.getJSONObject("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public final String getData() {
		return data;
	}
	
}
