package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a reply from WeChat; a is its error code (0 success).
 */
public class b {
	public int a;
}
