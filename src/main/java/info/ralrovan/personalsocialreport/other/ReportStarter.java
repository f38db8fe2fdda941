/*
 * Callback that, when its request succeeds, starts either the query screen or a report lookup.
 * With no ID card it opens MainActivity. Otherwise it reads the cached social JSON for that ID
 * card from ReportDatabase. A cache entry whose timestamp is not older than the current social
 * timestamp goes straight to ReportCheckCallback. Anything else enqueues a social request whose
 * GetSocialCallback ends in the same ReportCheckCallback.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import info.ralrovan.personalsocialreport.PersonalSocialReportEngine;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.PhoneTools;
import info.ralrovan.personalsocialreport.utils.Tools;

/**
 * 省份列表拉取成功后：身份证号为空则打开查询首页；
 * 否则先查本地缓存的社保结果，未过期直接返回，过期或没有缓存则向服务器请求
 *
 */
public final class ReportStarter implements ReportCallback{

	/**
	 * Package-visible so ReportCheckCallback can reach the engine's listener.
	 */
	final PersonalSocialReportEngine engine;
	private final String idCard;
	private final Context context;

	public ReportStarter (PersonalSocialReportEngine engine,String idCard,Context context){
		this.engine = engine;
		this.idCard = idCard;
		this.context = context;
	}

	@Override
	public final void onResponse(BaseResponse response) {

		if(TextUtils.isEmpty(idCard)){
			Intent intent = new Intent(context,MainActivity.class);
			context.startActivity(intent);
		}else{
			ReportApi reportApi = ReportApi.getInstance();
			ReportCallback checkCallback = new ReportCheckCallback(this,context);
			//先读取本地缓存
			String cachedJson = new ReportDatabase(context).querySocialJson(idCard);
			if(!TextUtils.isEmpty(cachedJson)){
				TimeStampResponse cached = new TimeStampResponse();
				cached.onParsed(cachedJson);
				// The cached entry is replayed through the same callback, which repeats the
				// timestamp check and returns the cached report.
				if(cached.getTimeStamp() >= Tools.getCurrentSocialTimeStamp()){
					checkCallback.onResponse(cached);
					return;
				}
			}
			// An empty or expired cache reaches this server request, built from the app key,
			// device ID, stored auth ID and the ID card.
			ApiRequest request = SocialReportCallback.buildSocialRequest(Tools.getAppKey(), PhoneTools.getDeviceID(context),
					Tools.getAuthID(), idCard, new GetSocialCallback(reportApi, checkCallback, context, idCard));
			Components.getInstance().getDataStore().enqueue(request);
		}
	}

	@Override
	public final void onError(String message) {
		// Failure of the preceding request reports 1001 with empty text.
		engine.getListener().onResult(1001,"");
	}
}
