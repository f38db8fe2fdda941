/*
 * Receives either a parsed BaseResponse or an error message for a request.
 */
package info.ralrovan.personalsocialreport.other;

public interface ReportCallback {
	public void onResponse(BaseResponse response);

	public void onError(String error);
}
