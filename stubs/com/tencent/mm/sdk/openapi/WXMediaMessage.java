package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a message with a title, a description, a thumbnail and a
 * media object (WXAppExtendObject or WXWebpageObject).
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * Typed Object here; the WeChat SDK types it WXMediaMessage.IMediaObject.
	 */
	public Object mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
