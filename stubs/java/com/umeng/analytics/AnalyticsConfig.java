// Stand-in for the Umeng analytics SDK's channel setting (com.umeng.analytics.AnalyticsConfig).
package com.umeng.analytics;

public class AnalyticsConfig {

	private static String channel;

	public static void setChannel(String channel) {
		AnalyticsConfig.channel = channel;
	}

	static String getChannel() {
		return channel;
	}
}
