/*
 * Callback for a report run: onResult receives one of the codes below, which are numbered from
 * 1000, together with an ID-card string.
 */
package info.ralrovan.personalsocialreport;

public interface PersonalSocialReportListener {
	public int ERROR_SUCCEED = 1000;
	public int ERROR_APPKEY = 1001;
	public int ERROR_OFFICE = 1002;
	public int ERROR_NET = 1003;
	public int ERROR_SOCIAL = 1004;
	public int ERROR_SOCIAL_NO_EXIST = 1005;
	public int ERROR_CANCEL = 1006;

	public void onResult(int errorCode, String clientIdCard);
}
