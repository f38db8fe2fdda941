/*
 * Handles the reply to ReportApi.uploadSocial by parsing it into a DataJsonResponse and passing it
 * on when ErrorCode is 0. Other codes go to the caller as an "ErrorCode=...;ErrorMsg=..." string
 * and are uploaded as an uploadSocial error of type 1005. A null reply, as on timeout or network
 * failure, is uploaded even when no caller callback exists.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;

final class UploadSocialCallback implements ResponseCallback {
	private final Context context;
	private final ReportCallback callback;
	private ReportApi api;

	UploadSocialCallback(ReportApi api, final ReportCallback callback, Context context) {
		this.api = api;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public final void onResponse(byte[] buf) {

		if (buf != null) {
			DataJsonResponse response = new DataJsonResponse();
			response.parse(buf);
			// With no caller callback a parsed reply is ignored, and nothing is uploaded.
			if (this.callback != null) {
				// 成功
				if (response.getErrorCode() == 0) {
					this.callback.onResponse(response);
				}
				// 失败
				else {
					this.callback.onError("ErrorCode="
							+ response.getErrorCode()
							+ ";ErrorMsg="
							+ response.getErrorMsg());
					String errorMsg = response.getErrorMsg();
					this.api.uploadErrorMsg(this.context, "uploadSocial",
							1005, errorMsg.getBytes(), null);

				}
			}
		} else { // 返回失败
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
			this.api.uploadErrorMsg(this.context, "uploadSocial",
					1005, "buf is null!".getBytes(), null);
		}
	}
}
