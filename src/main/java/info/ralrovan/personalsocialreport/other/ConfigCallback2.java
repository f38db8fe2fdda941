/*
 * Handles the configuration response by choosing which login form to build. With no form fields it
 * posts the fixed default form. Otherwise it posts a form built from the server fields and appends
 * the login and social request lists. When both lists are non-empty, it marks requests ready and
 * shows the social URL and the optional note. Errors close the progress dialog, show a network
 * error and record a failed result with code 1003.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.TextUtils;
import android.view.View;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.ViewTools;

import java.util.List;

public final class ConfigCallback2 implements ReportCallback {
	/**
	 * Package-visible so that the posted form builders can reach the activity.
	 */
	final MainActivity activity;

	public ConfigCallback2(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onResponse(BaseResponse response) {

		SocialConfigResponse scResponse = (SocialConfigResponse) response;
		LOG.e("getConfig", "onSucceed");
		List forms = scResponse.getForms();
		if (forms == null || forms.size() <= 0) {
			// 显示默认
			MainActivity.setHasForms(activity, false);
			// Posting runs the builder on the UI thread after onResponse returns; on this path the
			// default builder is what closes the progress dialog.
			MainActivity.getFormLayout(activity).post(new DefaultLoginFormBuilder(this));
		} else {
			MainActivity.setHasForms(activity, true);
			MainActivity.getFormLayout(activity).post(new LoginFormBuilder(this, forms));
			// These calls append without clearing, unlike LoginListsCallback, so entries from an
			// earlier call stay in the lists.
			MainActivity.getLoginRequests(activity).addAll(scResponse.getLoginRequests());
			MainActivity.getSocialRequests(activity).addAll(scResponse.getSocialRequests());
			if (MainActivity.getLoginRequests(activity).size() > 0 && MainActivity.getSocialRequests(activity).size() > 0) {
				MainActivity.onRequestsReady(activity);
				String socialUrl = scResponse.getSocialUrl();
				MainActivity.getSocialUrlView(activity).setText(socialUrl);
				String socialMessage = scResponse.getSocialMessage();
				// An empty or null note hides the view instead of showing a bare label.
				if (!TextUtils.isEmpty(socialMessage)) {
					MainActivity.getSocialMessageView(activity).setVisibility(View.VISIBLE);
					MainActivity.getSocialMessageView(activity).setText((new StringBuilder("备注：")).append(socialMessage).toString());
				} else {
					MainActivity.getSocialMessageView(activity).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public final void onError(String error) {

		LOG.e("getConfig", (new StringBuilder("onFailed:")).append(error).toString());
		MainActivity.getProgressDialog(activity).cancel();
		ViewTools.showInfoDialog(activity, activity.getString(R.string.kc_psr_net_error));
		MainActivity.setResultType(activity, ResultType.TYPE_FAILED);
		MainActivity.setResultCode(activity, 1003);
	}
}
