/*
 * Handles the reply to an exception-message request by parsing it into an ExpMsgResponse and
 * forwarding it on ErrorCode 0. Any other code sends an "ErrorCode=...;ErrorMsg=..." string to the
 * caller and uploads the message as a getException error of type 1005. A null reply is reported as
 * "buf is null!" and uploaded even when no callback is set.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;

public final class ExceptionCallback implements ResponseCallback {
	private final Context context;
	private final ReportCallback callback;
	private ReportApi api;

	public ExceptionCallback(ReportApi api, final ReportCallback callback, Context context) {
		this.api = api;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public final void onResponse(byte[] buf) {
		if (buf != null) {
			ExpMsgResponse response = new ExpMsgResponse();
			response.parse(buf);
			// Without a caller callback, a reply that arrived is neither forwarded nor uploaded as
			// an error.
			if (this.callback != null) {
				if (response.getErrorCode() == 0) { // 返回成功
					this.callback.onResponse(response);
				} else { /* Error */
					this.callback.onError("ErrorCode="
							+ response.getErrorCode() + ";ErrorMsg="
							+ response.getErrorMsg());
					this.api.uploadErrorMsg(context, "getException",
							1005, response.getErrorMsg().getBytes(),
							null);
				}
			}
		} else { // 返回失败
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
			this.api.uploadErrorMsg(context, "getException",
					1005, "buf is null!".getBytes(), null);
		}
	}
}
