/*
 * Receives the outcome of the social data page. A non-empty result is uploaded along with the
 * elapsed request time. An empty result or a failure records a failed result with code 1004,
 * queues a failure task on the UI thread and stops the request. Alerts are only logged.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.TextUtils;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.webview.WebViewListener;

public final class SocialWebViewListener implements WebViewListener {
	MainActivity activity;

	public SocialWebViewListener(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onSucceed(String s) {
		// l is the elapsed time in milliseconds since the request started; the log shows whole
		// seconds, so 2500 ms prints as 2.
		long l = System.currentTimeMillis() - MainActivity.getRequestStartTime(activity);
		LOG.e("requestTime", (new StringBuilder(String.valueOf(l / 1000L))).append("秒").toString());
		LOG.e("SocialWebViewHelper", "onSucceed");
		if (TextUtils.isEmpty(s)) {
			LOG.e("SocialWebViewHelper", "json is null!");
			MainActivity.setResultType(activity, ResultType.TYPE_FAILED);
			MainActivity.setResultCode(activity, 1004);
			activity.runOnUiThread(new UploadFailTask(this));
			activity.stopRequest();
		} else {
			// The bytes use the platform default charset, and the full millisecond duration is
			// passed, not the rounded seconds.
			ReportApi.getInstance().uploadSocial(activity, l, s.getBytes(), new UploadSocialCallback2(this));
		}
	}

	@Override
	public final void onFailed(String error) {
		LOG.e("SocialWebViewHelper", "fail:");
		activity.runOnUiThread(new SubmitFailRunnable(this));
		MainActivity.setResultType(activity, ResultType.TYPE_FAILED);
		MainActivity.setResultCode(activity, 1004);
		activity.stopRequest();
	}

	@Override
	public final void onAlertBack(String message) {
		LOG.e("SocialWebViewHelper", (new StringBuilder("onAction:")).append(message).toString());
	}
}
