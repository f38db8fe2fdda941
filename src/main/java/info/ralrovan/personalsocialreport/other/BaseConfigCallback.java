/*
 * Handles the reply to getBaseConfig.action. It parses the bytes into a ProvinceResponse and
 * passes that to the caller's ReportCallback when ErrorCode is 0. Otherwise it sends an
 * "ErrorCode=...;ErrorMsg=..." string to the caller and uploads the message through
 * ReportApi.uploadErrorMsg with type 1005. A null reply, which QueueWorker delivers on timeout or
 * network failure, is uploaded the same way even when no caller callback is set.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;

final class BaseConfigCallback implements ResponseCallback {
	private final Context context;
	private final ReportCallback callback;
	private ReportApi api;

	BaseConfigCallback(ReportApi api, ReportCallback callback, Context context) {
		this.api = api;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public final void onResponse(byte[] buf) {

		if (buf != null) {
			ProvinceResponse response = new ProvinceResponse();
			response.parse(buf);
			// With no caller callback a parsed reply is dropped, and no error is uploaded.
			if (this.callback != null) {
				// 返回成功
				if (response.getErrorCode() == 0) {
					this.callback.onResponse(response);
				}
				// 返回错误
				else {
					this.callback.onError("ErrorCode="
							+ response.getErrorCode()
							+ ";ErrorMsg="
							+ response.getErrorMsg());
					String errorMsg = response.getErrorMsg();
					this.api.uploadErrorMsg(context, "getBaseConfig",
							1005, errorMsg.getBytes(), null);
				}
			}
		} else { // 返回失败
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
			this.api.uploadErrorMsg(context, "getBaseConfig",
					1005, "buf is null!".getBytes(), null);
		}
	}
}
