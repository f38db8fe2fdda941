// Stand-in for the Umeng social SDK's share content for one platform (com.umeng.socialize.media.SmsShareContent).
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
