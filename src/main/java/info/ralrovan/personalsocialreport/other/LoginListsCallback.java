/*
 * Refreshes the login and social request lists from a configuration response, replacing earlier
 * entries. It tells the activity that requests are ready only when both lists are non-empty.
 * Errors are ignored and leave the lists unchanged.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;

public final class LoginListsCallback implements ReportCallback {
	private MainActivity activity;

	public LoginListsCallback(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onError(String error) {

	}

	@Override
	public final void onResponse(BaseResponse objResponse) {
		SocialConfigResponse configResponse = (SocialConfigResponse) objResponse;

		// Clearing first keeps the lists from growing across repeated calls, unlike the append in
		// ConfigCallback2.
		MainActivity.getLoginRequests(activity).clear();
		MainActivity.getLoginRequests(activity).addAll(configResponse.getLoginRequests());

		MainActivity.getSocialRequests(activity).clear();
		MainActivity.getSocialRequests(activity).addAll(configResponse.getSocialRequests());

		if (MainActivity.getLoginRequests(activity).size() > 0 && MainActivity.getSocialRequests(activity).size() > 0) {
			MainActivity.onRequestsReady(activity);
		}
	}
}
