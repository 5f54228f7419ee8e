package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a web page link carried by a message.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
