/*
 * Decides what to do with a social report timestamp reply, whether it comes from the server or
 * from the local cache replayed by ReportStarter. If the timestamp is older than the current
 * social timestamp, MainActivity opens so the user can query again. Otherwise the reply's report
 * is turned by Tools.parstReportJson into the text sent to the engine's listener with 1000. A
 * request error gives 1004 with empty text.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;
import android.content.Intent;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.Tools;

import org.json.JSONObject;

/**
 * 检查该次社保查询是否在规定期内如果未过期 直接解析返回，过期则跳转到社保查询首页
 *
 */
final class ReportCheckCallback implements ReportCallback{

    private ReportStarter owner;
    private final Context context;

    ReportCheckCallback(ReportStarter owner,Context context){
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onResponse(BaseResponse response) {

        TimeStampResponse res = (TimeStampResponse)response;
        //成功啦,查看时间戳是否过期
        if(res.getTimeStamp() < Tools.getCurrentSocialTimeStamp()){
            //过期,调到查询首页
            Intent intent = new Intent(context,MainActivity.class);
            context.startActivity(intent);
        }else{
            //没过期，直接将结果返回给调用者
            String oldSocialJson = "";
            try{
                // The report is the reply's "data" object without its timeStamp. If the raw JSON
                // cannot be parsed, an empty string is passed to parstReportJson.
                JSONObject json = new JSONObject(res.getRawJson()).getJSONObject("data");
                json.remove("timeStamp");
                oldSocialJson = json.toString();
            }catch(Exception e){
                e.printStackTrace();
            }
            String reportJson = Tools.parstReportJson(oldSocialJson);
            // owner.engine is the engine given to ReportStarter, so the result goes to that
            // engine's listener.
            owner.engine.getListener().onResult(1000,reportJson);
        }
    }

    @Override
    public final void onError(String error) {
        owner.engine.getListener().onResult(1004,"");
    }
}
