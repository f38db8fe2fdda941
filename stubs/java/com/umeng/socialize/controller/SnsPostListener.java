// Stand-in for the Umeng social SDK's share callback: told when a share starts and how it ended.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface SnsPostListener {

	void onStart();

	/** sent is false when nothing reached the platform. */
	void onComplete(SHARE_MEDIA platform, boolean sent);
}
