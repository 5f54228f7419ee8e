package com.zentanor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.n;

/*
 * Registers this app with WeChat when the broadcast arrives.
 */
public class weChatAppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs on every broadcast; the id passed here is null, unlike in WeChatShareHelper.
		final e api = n.a(context, null);
		api.a("YOUR_WECHAT_APP_ID");
	}
}
