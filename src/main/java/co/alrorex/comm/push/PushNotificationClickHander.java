/*
 * Handles taps on push notifications whose action is custom by only logging the message's custom
 * field; nothing is opened.
 */
package co.alrorex.comm.push;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * [自定义点击推送消息处理器]
 */
public class PushNotificationClickHander extends UmengNotificationClickHandler {

    private String tag = "PushNotificationClickHander";

    //自定义点击处理行为
    @Override
    public void dealWithCustomAction(Context context, UMessage umMsg) {
        Log.i(tag, "自定义点击实现：umMsg.custom = "+umMsg.custom);

    }

}
