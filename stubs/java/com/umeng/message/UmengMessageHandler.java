// Stand-in for the Umeng push SDK's message handler (com.umeng.message.UmengMessageHandler): the default handling
// builds a plain notification from the message title and shows it; custom messages are ignored by default.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public Notification getNotification(Context context, UMessage msg) {
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(msg.title)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setAutoCancel(true);
		return builder.build();
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		Notification notification = getNotification(context, msg);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notification != null && manager != null) {
			manager.notify(msg.builder_id, notification);
		}
	}
}
