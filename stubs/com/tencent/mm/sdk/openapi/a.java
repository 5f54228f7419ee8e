package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a request; a() is its type (2 send message, 3 get message,
 * 4 show message).
 */
public class a {
	private final int type;

	a(int type) {
		this.type = type;
	}

	public int a() {
		return type;
	}
}
