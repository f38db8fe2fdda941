package info.ralrovan.personalsocialreport.utils;

public class Constant {

	/**
	 * Root of the vendor server (scheme, host and port, no trailing slash); requests go to
	 * REPORT_ROOT_URL + "/SDKInterface/" + action. A setting: the host application sets it before
	 * the SDK's first request. Empty means no server is set, and every request fails as a network
	 * error.
	 */
	public static String REPORT_ROOT_URL = "";
}
