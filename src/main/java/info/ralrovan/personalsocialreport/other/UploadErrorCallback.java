/*
 * Parses the reply to an error upload as a ResultMsgCheckResponse and forwards success or an error
 * string to the callback, if there is one. Unlike the other callbacks it never uploads errors
 * itself, so a failing error upload cannot start another. ReportApi builds it with a null
 * callback, so replies are parsed and then dropped.
 */
package info.ralrovan.personalsocialreport.other;

final class UploadErrorCallback implements ResponseCallback {
	private final ReportCallback callback;

	UploadErrorCallback(ReportApi api, ReportCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onResponse(byte[] buf) {

		if (buf != null) {
			ResultMsgCheckResponse response = new ResultMsgCheckResponse();
			response.parse(buf);
			if (this.callback != null) {
				// 返回成功
				if (response.getErrorCode() == 0) {
					this.callback.onResponse(response);
				} else {
					this.callback.onError("ErrorCode="
							+ response.getErrorCode() + ";ErrorMsg="
							+ response.getErrorMsg());
				}
			}
		} else {
			if (this.callback != null) {
				this.callback.onError("buf is null!");
			}
		}
	}
}
