package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a request to send a message; a transaction, b message,
 * c_2 scene (0 chat, 1 moments).
 */
public class j extends a {
	public String a;
	public WXMediaMessage b;
	public int c_2;

	public j() {
		super(2);
	}
}
