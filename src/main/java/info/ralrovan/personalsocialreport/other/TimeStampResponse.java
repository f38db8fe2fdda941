/*
 * Response that keeps the raw body and the "timeStamp" value from "data". The timestamp stays 0
 * when "data" or the key is missing, and rawJson is set only if the body parses as JSON.
 */
package info.ralrovan.personalsocialreport.other;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeStampResponse extends BaseResponse {
	private long timeStamp = 0;

	private String rawJson = "";

	@Override
	public final void onParsed(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			rawJson = json;
			JSONObject jsonData = jObj.optJSONObject("data");
			if(jsonData != null)
				timeStamp = jObj.optJSONObject("data").optLong("timeStamp", 0l);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final long getTimeStamp() {
		return timeStamp;
	}
	
	public final String getRawJson() {
		return rawJson;
	}
}
