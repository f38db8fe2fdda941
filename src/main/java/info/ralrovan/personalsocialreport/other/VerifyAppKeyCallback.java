/*
 * Handles the reply to doVerifyAppKey.action and judges success by a non-empty result text, not by
 * the error code. That text is stored as the auth ID through Tools.setAuthID before the caller is
 * notified; the other ReportApi requests send and sign that ID. A reply without a result is
 * reported with error type 1001, and a null reply with type 1005.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;
import android.text.TextUtils;

import info.ralrovan.personalsocialreport.utils.Tools;

final class VerifyAppKeyCallback implements ResponseCallback {
	private final ReportCallback callback;
	private final Context context;
	private ReportApi api;

	VerifyAppKeyCallback(ReportApi api, ReportCallback callback, Context context) {
		this.api = api;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public final void onResponse(byte[] buf) {

		if (buf != null) {
			ResultTextResponse response = new ResultTextResponse();
			response.parse(buf);
			// With no caller callback the auth ID is not stored, even if the reply carries one.
			if (this.callback != null) {

				String authID = response.getResult();
				// 成功
				if (!TextUtils.isEmpty(authID)) {
					Tools.setAuthID(authID);
					
					this.callback.onResponse(response);
					
				} else {
					// 错误
					this.callback.onError("ErrorCode=" + response.getErrorCode() + ";ErrorMsg=" + response.getErrorMsg());
					String errorMsg = response.getErrorMsg();
					this.api.uploadErrorMsg(this.context, "doVerifyAppKey", 1001, errorMsg.getBytes(), null);

				}
			}
		} else {
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
			this.api.uploadErrorMsg(this.context, "doVerifyAppKey", 1005, "buf is null!".getBytes(), null);
		}
	}
}
