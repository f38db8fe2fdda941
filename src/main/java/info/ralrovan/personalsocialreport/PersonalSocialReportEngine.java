/*
 * Lazily created singleton that starts a report run. getPersonalSocialReport keeps the listener
 * and asks ReportApi to verify the key, passing a ReportStarter built from this engine, the url
 * and the context. getListener never returns null, because it substitutes an EmptyReportListener
 * when no listener was set.
 */
package info.ralrovan.personalsocialreport;

import android.content.Context;

import info.ralrovan.personalsocialreport.other.EmptyReportListener;
import info.ralrovan.personalsocialreport.other.ReportApi;
import info.ralrovan.personalsocialreport.other.ReportStarter;

public class PersonalSocialReportEngine {

	private static PersonalSocialReportEngine instance;
	private PersonalSocialReportListener mListener;

	public static PersonalSocialReportEngine getInstance() {
		if (instance == null) {
			instance = new PersonalSocialReportEngine();
		}
		return instance;
	}

	public void getPersonalSocialReport(Context context, String url,
			PersonalSocialReportListener aListener) {
		if (context == null) {
			return;
		}
		mListener = aListener;
		ReportApi.getInstance().verifyAppKey(context,
				new ReportStarter(this, url, context));
	}

	public PersonalSocialReportListener getListener() {
		if (mListener == null) {
			mListener = new EmptyReportListener(this);
		}
		return mListener;
	}
}
