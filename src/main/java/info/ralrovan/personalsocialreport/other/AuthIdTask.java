/*
 * Runnable that stores the auth ID returned by a finished request and reports the outcome. When an
 * ID came back, the listener gets code 1000 with empty text; otherwise it gets 1001 with the
 * request's error message.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.TextUtils;

import info.ralrovan.personalsocialreport.PersonalSocialReportListener;
import info.ralrovan.personalsocialreport.utils.Tools;

/**
 * 保存获取到的authId，并且将结果返回给用户相应的回调
 *
 */
final class AuthIdTask implements Runnable{

	private final ResultTextResponse engineTask;
	private final PersonalSocialReportListener listener;

	AuthIdTask(SocialReportCallback owner,ResultTextResponse engineTask,PersonalSocialReportListener listener){
		this.engineTask = engineTask;
		this.listener = listener;
	}

	@Override
	public final void run() {
		//获取authId并保存
		String result = engineTask.getResult();
		// TextUtils.isEmpty treats null and a zero-length result alike, so both take the 1001
		// branch and nothing is stored.
		if(!TextUtils.isEmpty(result)){
			Tools.setAuthID(result);
			listener.onResult(1000,"");
		}else{
			listener.onResult(1001,engineTask.getErrorMsg());
		}
	}
}
