package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: app data carried by a message.
 */
public class WXAppExtendObject {
	/**
	 * Only extInfo; the WeChat SDK class also has filePath and fileData.
	 */
	public String extInfo;
}
