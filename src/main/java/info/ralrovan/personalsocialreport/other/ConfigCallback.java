/*
 * Handles the reply to getConfig.action and chooses which config to return. The server's
 * SocialConfigResponse wins only when its timestamp is newer than the cached config that
 * fetchConfig loaded from the database and passed in; otherwise the cached one is returned. The
 * chosen config's encode value is saved to shared preferences, where uploadSocial and
 * uploadErrorMsg read it. A newer config is also written to the config table under the city code,
 * and errors and null replies are reported to the caller and uploaded with type 1005.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import info.ralrovan.personalsocialreport.utils.SharedPreferencesHelper;

final class ConfigCallback implements ResponseCallback {
	private final SocialConfigResponse config;
	private final Context context;
	private final ReportCallback callback;
	private final String cityCode;
	private ReportApi api;

	ConfigCallback(ReportApi api, ReportCallback callback, SocialConfigResponse config,
			Context context, String cityCode) {

		this.api = api;
		this.callback = callback;
		this.config = config;
		this.context = context;
		this.cityCode = cityCode;
	}

	@Override
	public final void onResponse(byte[] buf) {
		if (buf != null) {
			SocialConfigResponse response = new SocialConfigResponse();
			response.parse(buf);

			// Nothing is saved or cached when no caller callback is set.
			if (this.callback != null) {
				if (response.getErrorCode() == 0) {
					// 成功
					if (response.getTimestamp() > this.config.getTimestamp()) {
						SharedPreferencesHelper.saveEncode(this.context,
								response.getEncode());

						// The caller is notified before the database write, so a failed write does
						// not stop the response.
						this.callback.onResponse(response);

						ReportDatabase db = new ReportDatabase(this.context);
						String cityCode = this.cityCode;
						String json = response.getRawJson();

						try {
							ContentValues cv = new ContentValues();
							cv.put("cityCode", cityCode);
							cv.put("json", json);
							// Upsert by city code: no matching row inserts a new one, otherwise
							// the stored JSON is replaced.
							Cursor cursor = db.database.query("config", null,
									"cityCode=?", new String[] { cityCode }, "",
									"", "");
							int count = cursor.getCount();
							if (count == 0) {
								db.database.insert("config", "_id", cv);
							} else {
								db.database.update("config", cv, "cityCode=?",
										new String[] { cityCode });
							}
							db.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						SharedPreferencesHelper.saveEncode(this.context,
								this.config.getEncode());
						this.callback.onResponse(this.config);
					}
				} else {
					/* ERROR */
					callback.onError("ErrorCode=" + response.getErrorCode()
							+ ";ErrorMsg=" + response.getErrorMsg());
					String errorMsg = response.getErrorMsg();
					this.api.uploadErrorMsg(this.context, "getConfig",
							1005, errorMsg.getBytes(), null);
				}
			}
		} else {
			/* ERROR */
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
			this.api.uploadErrorMsg(this.context, "getConfig",
					1005, "buf is null!".getBytes(), null);
		}
	}
}
