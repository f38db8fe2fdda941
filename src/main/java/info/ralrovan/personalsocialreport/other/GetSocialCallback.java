/*
 * Handles the reply for one person's social data. On ErrorCode 0 the raw JSON is cached in the
 * social table under the ID card number given at construction, and then the TimeStampResponse goes
 * to the caller. Error codes and null replies are reported to the caller and uploaded as getSocial
 * errors of type 1005; the null case is uploaded even without a caller callback.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class GetSocialCallback implements ResponseCallback {
	private final Context context;
	private final ReportCallback callback;
	private final String idCard;
	private ReportApi api;

	public GetSocialCallback(final ReportApi reportApi, final ReportCallback callback, Context context, String idCard) {
		this.api = reportApi;
		this.callback = callback;
		this.context = context;
		this.idCard = idCard;
	}

	@Override
	public final void onResponse(byte[] buf) {
		if (buf != null) {
			TimeStampResponse response = new TimeStampResponse();
			response.parse(buf);
			// With no caller callback the reply is neither cached nor reported.
			if (this.callback != null) {
				if (response.getErrorCode() == 0) { // 返回成功
					ReportDatabase reportDatabase = new ReportDatabase(context);
					String idCard = this.idCard;
					String json = response.getRawJson();

					// 按身份证号缓存返回的json
					try {
						ContentValues cv = new ContentValues();
						cv.put("idCard", idCard);
						cv.put("json", json);
						// Upsert: zero rows for this ID card inserts a new row, any other count
						// updates every matching row.
						Cursor cursor = reportDatabase.database.query("social",
								null, "idCard=?", new String[] { idCard }, "",
								"", "");
						int count = cursor.getCount();
						if (count == 0) {
							reportDatabase.database
									.insert("social", "_id", cv);
						} else {
							reportDatabase.database.update("social", cv,
									"idCard=?", new String[] { idCard });
						}
						reportDatabase.close();
					} catch (Exception e) {
						// A database failure is only printed; the caller still receives the
						// response below.
						e.printStackTrace();
					}
					this.callback.onResponse(response);
				} else { /* Error */
					this.callback.onError("ErrorCode="
							+ response.getErrorCode()
							+ ";ErrorMsg="
							+ response.getErrorMsg());
					String errorMsg = response.getErrorMsg();
					this.api.uploadErrorMsg(context, "getSocial", 1005,
							errorMsg.getBytes(), null);
				}
			}
		} else { // 返回失败
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
			this.api.uploadErrorMsg(context, "getSocial", 1005,
					"buf is null!".getBytes(), null);
		}
	}
}
