/*
 * Receives Umeng push messages. Notifications are logged and then built and shown by the
 * UmengMessageHandler defaults. Custom messages are logged and reported to UTrack as clicked, and
 * nothing is shown for them.
 */
package co.alrorex.comm.push;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class PushMessageHandler extends UmengMessageHandler {

    private String tag = "PushMessageHandler";

    @Override
    public Notification getNotification(Context context, UMessage umMsg) {
        Log.i(tag, "getNotification:umMsg.title=" + umMsg.title + " umMsg.builder_id=" + umMsg.builder_id);
        return super.getNotification(context, umMsg);
    }

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage umMsg) {
        // Reports the message to UTrack as clicked as soon as it arrives; no notification is built
        // for a custom message here.
        UTrack.getInstance(context.getApplicationContext()).trackMsgClick(umMsg);
        Log.i(tag, "收到自定义消息：umMsg.custom="+umMsg.custom);
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage umMsg){
        Log.i(tag, "收到通知：umMsg=" + umMsg.toString());
        super.dealWithNotificationMessage(context, umMsg);
    }
}
