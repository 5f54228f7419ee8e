/*
 * Carries a WXMediaMessage in field b; the constructor passes 4 to a.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: WeChat's request to show a message (b) in this app.
 */
public class m extends a {
	public WXMediaMessage b;

	m() {
		super(4);
	}
}
