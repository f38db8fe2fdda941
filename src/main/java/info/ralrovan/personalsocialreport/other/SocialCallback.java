/*
 * Relays the result of uploading social data to the caller. It posts SocialSuccessTask with the
 * parsed response, or SocialFailTask with the error, to the handler of the API held by the
 * SocialWebListener that created it.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 社保基本信息上传回调
 *
 */
final class SocialCallback implements ReportCallback{

	private SocialWebListener callback;
	private final PersonalSocialReportListener listener;

	SocialCallback(SocialWebListener callback,PersonalSocialReportListener listener){
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	public final void onResponse(BaseResponse response) {
		// The cast expects the upload request to parse into a DataJsonResponse.
		DataJsonResponse res = (DataJsonResponse)response;
		callback.api.mHandler.post(new SocialSuccessTask(this,listener,res));
	}

	@Override
	public final void onError(String error) {
		callback.api.mHandler.post(new SocialFailTask(this,listener,error));
	}
}
