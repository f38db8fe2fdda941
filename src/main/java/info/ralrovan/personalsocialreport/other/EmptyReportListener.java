/*
 * Default PersonalSocialReportListener whose onResult ignores every result code and message.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.PersonalSocialReportEngine;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

/**
 * 默认的空实现
 *
 */
public final class EmptyReportListener implements PersonalSocialReportListener {

	public EmptyReportListener(PersonalSocialReportEngine engine){
	}

	@Override
	public final void onResult(int resultCode, String message) {
	}
}
