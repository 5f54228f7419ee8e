/*
 * Method a builds an e from the context alone and ignores appId.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK: the factory of the API object.
 */
public final class n {
	public static e a(Context context, String appId) {
		return new e(context);
	}
}
