/*
 * Builds WeChat share requests for a product, either as a webpage link for Friends Circle or as an
 * app-extension message. The constructor decides once whether sharing is allowed, and callers read
 * that through isShareEnabled. Every request gets a thumbnail that is read only from the local
 * cache directory, with the app icon as the fallback, scaled to 150x150 and sent as bytes.
 * Descriptions longer than 1024 characters are replaced by a short title-based text.
 */
package com.zentanor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norletor.zentanor.R;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;

import java.io.File;

public final class WeChatShareHelper {
	/* Common fields and methods for both app data and link. */
	private e wxApi;
	private Context context;

	/**
	 * Set only in the constructor and never changed afterwards.
	 */
	private boolean shareEnabled;
	
	public WeChatShareHelper(final Context context) {
		this.context = context;
		
		wxApi = n.a(this.context, "YOUR_WECHAT_APP_ID");
		// The app-ID call's result is used only when the first check returns true; otherwise
		// sharing starts disabled.
		if (wxApi.a()) {
			shareEnabled =  wxApi.a("YOUR_WECHAT_APP_ID");
		} else {
			shareEnabled = false;
		}

		// WeChat sharing stays off while the AdPlatform preference is 0
		final SharedPreferences sharedPref = context.getSharedPreferences(
				"zentanorMain", Context.MODE_PRIVATE);
		final int enableAd = sharedPref.getInt("AdPlatform", 0);
		// Zero is also the default when the key is missing, so sharing stays off until the
		// preference is written with a non-zero value.
		if (enableAd == 0) {
			shareEnabled = false;
		}
	}

	private static String buildTransactionId(final String type) {
		// The type and the current milliseconds are joined with no separator, for example
		// "appdata" followed by the millisecond digits. A null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public final void shareAppMessage(final String name, final String article, String price,
	            final String thumbImageUrl, final String mediaTagName, final boolean friendsCircle) {
		if (friendsCircle) {
			String title = "";
			if (!TextUtils.isEmpty(name)) {
				title = title + name;
			}

			if (!TextUtils.isEmpty(article)) {
				title = title + " " + article;
			}

			// Trimming removes the leading space left when name is empty. For example, an empty
			// name and the article "X" give " X", which becomes "X".
			title = title.trim();

			// Sharing to Friends Circle goes out as a webpage link.
			final String webpageUrl = "http://www.ikea.com" + mediaTagName;
			if (TextUtils.isEmpty(title)) {
				title = context.getResources().getString(R.string.app_name);
			}
			
			// The trimmed price becomes the description, and shareWebpage shortens it if it is
			// still over 1024 characters.
			shareWebpage(title, price.trim(), thumbImageUrl, webpageUrl, friendsCircle);
			
		} else {
			final WXAppExtendObject appData = new WXAppExtendObject();
			// The three fields are joined with "@!@". Java string concatenation turns a null field
			// into the text "null".
			appData.extInfo = name + "@!@" + article + "@!@" + mediaTagName;

			// Limit the length of the description.
			if (price.length() > 1024) {
				String shortDescription = name + " " + article;
				shortDescription += context.getResources().getString(R.string.shareWeChatTips);
				
				Bitmap thumb = null;
				if (TextUtils.isEmpty(thumbImageUrl)){
					thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				} else {
					// The cache is looked up by the decimal hashCode of the URL, and nothing is
					// downloaded here. An uncached or undecodable image leaves thumb null and
					// falls back to the icon.
					final String imageName = String.valueOf(thumbImageUrl.hashCode());
					final File imageFile = new File(Utils.getCacheDirectory(context), imageName);
					if (imageFile.exists()) {
						// found a cached version
						thumb = BitmapFactory.decodeFile(imageFile.getPath());
					}
				}
				
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				}
				
				// The image is forced to 150x150 whatever its aspect ratio.
				final Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
				
				final WXMediaMessage msg = new WXMediaMessage();
				msg.thumbData = Utils.bitmapToBytes(scaledThumb);

				// The source bitmap is recycled only after its scaled copy has been turned into
				// bytes.
				thumb.recycle();
				
				String title = "";
				if (!TextUtils.isEmpty(name)) {
					title = title + name;
				}
				if (!TextUtils.isEmpty(article)) {
					// This path joins name and article with two spaces, while the Friends Circle
					// path uses one.
					title = title + "  " + article;
				}
				
				if (TextUtils.isEmpty(title)) {
					title = context.getResources().getString(R.string.app_name);
				}
				
				if (TextUtils.isEmpty(shortDescription)) {
					shortDescription = context.getResources().getString(R.string.app_name);
				}
				
				msg.title = title;
				msg.description = shortDescription;
				msg.mediaObject = appData;

				final j req = new j();
				req.a = buildTransactionId("appdata");
				req.b = msg;
				// This branch runs only when friendsCircle is false, so the scene value is always
				// 0 here.
				req.c_2 = friendsCircle ? 1 : 0;
				
				wxApi.a(req);
			} else {
				// shared text has valid length, so this is OK.
				Bitmap thumb = null;
				if (TextUtils.isEmpty(thumbImageUrl)){
					thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				} else {
					final String imageName = String.valueOf(thumbImageUrl.hashCode());
					final File imageFile = new File(Utils.getCacheDirectory(context), imageName);
					if (imageFile.exists()) {
						// found a cached version
						thumb = BitmapFactory.decodeFile(imageFile.getPath());
					}
				}
				
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				}
				
				final Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
				
				final WXMediaMessage msg = new WXMediaMessage();
				msg.thumbData = Utils.bitmapToBytes(scaledThumb);

				thumb.recycle();
				
				String title = "";
				if (!TextUtils.isEmpty(name)) {
					title = title + name;
				}
				if (!TextUtils.isEmpty(article)) {
					title = title + "  " + article;
				}
				
				if (TextUtils.isEmpty(title)) {
					title = context.getResources().getString(R.string.app_name);
				}
				
				// An empty price is replaced by the app name so the description is never empty.
				if (TextUtils.isEmpty(price)) {
					price = context.getResources().getString(R.string.app_name);
				}
				
				msg.title = title;
				msg.description = price;
				msg.mediaObject = appData;

				final j req = new j();
				req.a = buildTransactionId("appdata");
				req.b = msg;
				req.c_2 = friendsCircle ? 1 : 0;
				
				wxApi.a(req);
			}
		}
	}

	public final void shareWebpage(final String title, final String description, final String thumbImageUrl,
			final String mediaUrl, final boolean friendsCircle) {
		
		final WXWebpageObject webpage = new WXWebpageObject();
		// A fixed default page is used when no URL is given.
		if (TextUtils.isEmpty(mediaUrl)) {
			webpage.webpageUrl = "http://www.shareapp.example/mobile_ikea.html";
		} else {
			webpage.webpageUrl = mediaUrl;
		}
		
		Bitmap thumb = null;
		if (TextUtils.isEmpty(thumbImageUrl)){
			thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		} else {
			final String imageName = String.valueOf(thumbImageUrl.hashCode());
			final File imageFile = new File(Utils.getCacheDirectory(context), imageName);
			if (imageFile.exists()) {
				// found a cached version
				thumb = BitmapFactory.decodeFile(imageFile.getPath());
			}
		}
		
		if (thumb == null) {
			thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		}
		
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		
		String messageDescription = description;
		// The same 1024-character limit applies, but here the title plus the tips string takes the
		// place of the text.
		if (messageDescription.length() > 1024) {
			// Limit the length of the description.
			messageDescription = title;
			messageDescription += context.getResources().getString(R.string.shareWeChatTips);
		}
		
		msg.description = messageDescription;
		msg.title = title;
		msg.thumbData = Utils.bitmapToBytes(Bitmap.createScaledBitmap(thumb, 150, 150, true));

		thumb.recycle();
		
		final j req = new j();
		req.a = buildTransactionId("webpage");
		req.b = msg;
		req.c_2 = friendsCircle ? 1 : 0;
		
		// Older WeChat versions only get scene 0
		if (wxApi.b() < 553779201) {
			req.c_2 = 0;
		}
		
		wxApi.a(req);
	}

	/**
	 * Returns the result worked out in the constructor, which already takes both the WeChat checks
	 * and the AdPlatform preference into account.
	 */
	public final boolean isShareEnabled() {
		return shareEnabled;
	}
}
