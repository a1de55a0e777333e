/*
 * Holds the app id and key that MainActivity passes to MGBaseAbstract.getInstance, plus an update
 * URL.
 */
package com.zenvenor.liehuozhetian.kudong360rxly;

public class GlobalConfig {
	public static final String appid = "YOUR_APP_ID";
	public static final String appkey = "YOUR_APP_KEY";

	public static final String UPDATE_URL = "http://cdn.example/lyzt/res/xml/gongyong/update/kudong360rxly/kudong360rxly.xml";
}
