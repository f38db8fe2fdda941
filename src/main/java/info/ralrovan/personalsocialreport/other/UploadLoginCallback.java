/*
 * Handles the reply to a login upload by parsing it into a SuccessCheckResponse and forwarding it
 * when ErrorCode is 0. Other codes send an "ErrorCode=...;ErrorMsg=..." string to the caller and
 * upload the message as an uploadLoginMsg error of type 1005. A null reply is reported as "buf is
 * null!" and is uploaded even when no caller callback exists.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;

public final class UploadLoginCallback implements ResponseCallback {
	private final Context context;
	private final ReportCallback callback;
	private ReportApi api;

	public UploadLoginCallback(ReportApi reportApi, final ReportCallback callback, Context context) {
		this.api = reportApi;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public final void onResponse(byte[] buf) {
		if (buf != null) {
			SuccessCheckResponse response = new SuccessCheckResponse();
			response.parse(buf);
			// A reply that arrives with no caller callback is dropped without any error upload.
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
					this.api.uploadErrorMsg(context, "uploadLoginMsg",
							1005, response.getErrorMsg()
									.getBytes(), null);
				}
			}
		} else { // 返回失败
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
			this.api.uploadErrorMsg(context, "uploadLoginMsg",
					1005, "buf is null!".getBytes(), null);
		}
	}
}
