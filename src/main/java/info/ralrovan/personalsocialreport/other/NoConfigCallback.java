/*
 * Callback that shows the same missing-configuration message whether the request succeeds or
 * fails; it never reads the response and sets no result type or code.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

public final class NoConfigCallback implements ReportCallback {
	private MainActivity activity;

	public NoConfigCallback(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onResponse(BaseResponse response) {

		ViewTools.showInfoDialog(activity, activity.getString(R.string.kc_psr_no_config));
	}

	@Override
	public final void onError(String error) {

		ViewTools.showInfoDialog(activity, activity.getString(R.string.kc_psr_no_config));
	}

}
