// Stand-in for the Umeng social SDK's share service (com.umeng.socialize.controller.UMSocialService): no sharing
// platform (WeChat, QQ, Weibo, SMS client) can be reached here, so a share is logged and reported as not sent.
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	private final String descriptor;
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent media) {
		this.shareMedia = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Log.i("UMSocialService", descriptor + ": share to " + platform + " not sent (no platform available): " + shareMedia);
		if (listener != null) {
			listener.onComplete(platform, false);
		}
	}
}
