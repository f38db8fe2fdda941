// Stand-in for the Umeng social SDK's share content for one platform (com.umeng.socialize.media.QQShareContent).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
