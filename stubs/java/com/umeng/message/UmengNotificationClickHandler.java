// Stand-in for the Umeng push SDK's notification click handler (com.umeng.message.UmengNotificationClickHandler):
// custom click actions do nothing unless a subclass handles them.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
