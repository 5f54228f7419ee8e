package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: receives the requests and replies WeChat delivers.
 */
public interface f {
	void a(a request);

	void a(b response);
}
