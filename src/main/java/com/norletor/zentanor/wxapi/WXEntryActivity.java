/*
 * Activity that passes each launch intent and each new intent to wxApi, with itself as the
 * callback, and turns the callbacks into navigation or a toast. One callback switches on an int
 * code: 3 starts the zentanor activity with this intent's extras, and 4 reads a
 * WXAppExtendObject's extInfo to open ProductDetailView. The other callback maps an int result
 * field to a toast message. Both callbacks finish the activity whatever the code.
 */
package com.norletor.zentanor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.norletor.zentanor.ProductDetailView;
import com.norletor.zentanor.R;
import com.norletor.zentanor.zentanor;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.a;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.m;
import com.tencent.mm.sdk.openapi.n;

public class WXEntryActivity extends Activity implements f {

	private e wxApi;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		wxApi = n.a(this, "YOUR_WECHAT_APP_ID");
		wxApi.a(getIntent(), this);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current, so case 3 copies the extras of the latest intent.
		setIntent(intent);
		wxApi.a(intent, this);
	}

	public final void a(a baseReq) {
		switch (baseReq.a()) {
		default:
			break;

		case 3:
			Intent intent = new Intent(this, zentanor.class);
			intent.putExtras(getIntent());
			startActivity(intent);
			break;

		case 4:
			// Assumes a code-4 argument is an m whose media object is a WXAppExtendObject; any
			// other object throws ClassCastException here.
			String extInfo = ((WXAppExtendObject) ((m) baseReq).b.mediaObject).extInfo;
			// The payload needs exactly three parts: brand, name, link. split drops trailing
			// empty parts, so "c@!@n@!@" gives two and is ignored.
			String parts[] = extInfo.split("@!@");
			if (parts.length == 3) {
				String brand = parts[0];
				String name = parts[1];
				String link = parts[2];
				// The link is required. Brand and name are added only when non-empty.
				if (!TextUtils.isEmpty(link)) {
					Intent nav = new Intent();
					nav.setClass(getApplicationContext(), ProductDetailView.class);
					nav.putExtra("com.norletor.zentanor.prodLink", link);
					if (!TextUtils.isEmpty(brand))
						nav.putExtra("com.norletor.zentanor.prodBrand", brand);
					if (!TextUtils.isEmpty(name))
						nav.putExtra("com.norletor.zentanor.prodName", name);
					startActivity(nav);
				}
			}
			break;
		}
		// Reached for every code, including unhandled ones and a payload without three parts.
		finish();
	}

	public final void a(b response) {
		// Any result other than 0, -4 or -2 keeps this unknown-error message.
		int messageId = R.string.wechat_errcode_unknown;
		switch (response.a) {
		case 0:
			messageId = R.string.wechat_success;
			break;

		case -4:
			messageId = R.string.wechat_deny;
			break;

		case -2:
			messageId = R.string.wechat_cancel;
			break;

		default:
			break;
		}
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
		finish();
	}
}
