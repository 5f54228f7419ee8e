package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK: the API object. WeChat counts as installed when the package
 * com.tencent.mm is installed; sent requests are kept in sent; requests and replies from
 * WeChat arrive as the intent extras below (see putReq / putResp).
 */
public class e {
	public static final String EXTRA_REQ_TYPE = "com.tencent.mm.sdk.openapi.reqType";
	public static final String EXTRA_EXT_INFO = "com.tencent.mm.sdk.openapi.extInfo";
	public static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.openapi.errCode";

	/** The API level the installed WeChat supports; 553779201 and above can post to moments. */
	public static int supportApi = 553779201;
	/** The last app id registered while WeChat was installed. */
	public static String registeredAppId;
	/** Every request sent while WeChat was installed, oldest first. */
	public static final List<a> sent = new ArrayList<a>();

	private final Context context;

	e(Context context) {
		this.context = context;
	}

	/** Is WeChat installed. */
	public boolean a() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	/** Registers the app id. */
	public boolean a(String appId) {
		if (!a())
			return false;
		registeredAppId = appId;
		return true;
	}

	/** The supported API level. */
	public int b() {
		// Returns the static field, where the WeChat SDK asks the installed WeChat app.
		return supportApi;
	}

	/** Sends a request to WeChat. */
	public boolean a(a request) {
		if (!a())
			return false;
		// Only appended to sent; the WeChat SDK instead starts WeChat with the request.
		sent.add(request);
		return true;
	}

	/** Passes the request or reply the intent carries to the handler; false if it carries none. */
	public boolean a(Intent intent, f handler) {
		if (intent == null)
			return false;
		// Reads extras named in this stub and set by putReq and putResp, which the WeChat SDK
		// lacks; the SDK parses what WeChat itself puts in the intent.
		if (intent.hasExtra(EXTRA_ERR_CODE)) {
			final b response = new b();
			response.a = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			handler.a(response);
			return true;
		}
		if (!intent.hasExtra(EXTRA_REQ_TYPE))
			return false;
		final int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
		if (type == 4) {
			final WXAppExtendObject appData = new WXAppExtendObject();
			appData.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
			final m request = new m();
			request.b = new WXMediaMessage(appData);
			handler.a(request);
		} else {
			handler.a(new a(type));
		}
		return true;
	}

	/** Puts a request from WeChat into the intent (extInfo is used by type 4 only). */
	public static Intent putReq(Intent intent, int type, String extInfo) {
		return intent.putExtra(EXTRA_REQ_TYPE, type).putExtra(EXTRA_EXT_INFO, extInfo);
	}

	/** Puts a reply from WeChat into the intent. */
	public static Intent putResp(Intent intent, int errCode) {
		return intent.putExtra(EXTRA_ERR_CODE, errCode);
	}
}
