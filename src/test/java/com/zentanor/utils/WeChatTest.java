/*
 * Tests the app's WeChat sharing through the SDK API class e. Its static sent list, registered id
 * and supported API level keep state across tests, so setUp resets them along with the app's
 * static fields and preferences. WeChat counts as installed when Robolectric's package manager
 * holds com.tencent.mm, which weChat() toggles together with the AdPlatform preference. screens()
 * walks the catalogue, a product list, a product page, a search and the wish list. Tests then
 * select menu items, or build WXEntryActivity from putReq and putResp intents, and check the
 * requests in e.sent, the intents started and the toasts.
 */
package com.zentanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.SubMenu;

import com.android.internal.view.menu.MenuBuilder;
import com.norletor.zentanor.CatalogueParser;
import com.norletor.zentanor.ProductDetailView;
import com.norletor.zentanor.ProductSumView;
import com.norletor.zentanor.R;
import com.norletor.zentanor.SearchableActivity;
import com.norletor.zentanor.Site;
import com.norletor.zentanor.WishListView;
import com.norletor.zentanor.wxapi.WXEntryActivity;
import com.norletor.zentanor.zentanor;
import com.norletor.zentanor.zentanorMain;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.j;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	/**
	 * Relative product path carried both in app data and in the web links built from it.
	 */
	private static final String MALM = "/us/en/catalog/products/10000006/";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Site.up();
		e.sent.clear();
		e.registeredAppId = null;
		// The moments test lowers this by one to see a moments request go to chat instead.
		e.supportApi = 553779201;
		// Static fields outlive a test, so values left by an earlier one are reset here.
		zentanorMain.adPlatform = 0;
		CatalogueParser.running = false;
		// Seeded so every test starts from the same preferences: the start link, plus UpdCheck and
		// App_Used in zentanorMain's file.
		ctx.getSharedPreferences("zentanor", 0).edit().putString("MyLink", "http://www.ikea.com/us/en/catalog/allproducts/").commit();
		ctx.getSharedPreferences("zentanorMain", 0).edit().putLong("UpdCheck", System.currentTimeMillis()).putBoolean("App_Used", true).commit();
		weChat(true, 1);
	}

	/**
	 * Adding or removing the com.tencent.mm package decides e.a(); AdPlatform is also needed by
	 * isShareEnabled, as the sharing test shows.
	 */
	private void weChat(boolean installed, int adPlatform) {
		final PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		if (installed)
			shadowOf(ctx.getPackageManager()).installPackage(info);
		else
			shadowOf(ctx.getPackageManager()).deletePackage(info.packageName);
		ctx.getSharedPreferences("zentanorMain", 0).edit().putInt("AdPlatform", adPlatform).commit();
	}

	/** Runs the main looper until done holds (10 s at most). */

	/** Opens a screen and waits until its loading dialog is gone. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		final T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// ShadowDialog's latest dialog is global, so this also passes when no dialog was ever
		// shown or an earlier screen's dialog is already hidden.
		Site.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private static Menu menu(Activity activity) {
		// A fresh MenuBuilder is filled through onCreatePanelMenu for panel 0 on each call, so it
		// lists what the screen offers now without showing a menu.
		final Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(0, menu);
		return menu;
	}

	/** Selects the menu item and returns the one request it sent to WeChat. */
	private static j send(Activity activity, int itemId) {
		// Cleared first, so the one request found must come from this selection; true means the
		// screen handled the item.
		e.sent.clear();
		assertTrue(activity.onMenuItemSelected(0, menu(activity).findItem(itemId)));
		assertEquals(1, e.sent.size());
		return (j) e.sent.get(0);
	}

	/** Scene, title and what the request carries: app data or a web page. */
	private static String summary(j request) {
		// Example: a chat share of app data reads 0, the title, then extInfo as
		// brand@!@name@!@path; a web share reads the scene, the title, web and the URL.
		final Object media = request.b.mediaObject;
		return request.c_2 + " " + request.b.title + " " + (media instanceof WXAppExtendObject
				? ((WXAppExtendObject) media).extInfo : "web " + ((WXWebpageObject) media).webpageUrl);
	}

	/** The catalogue, a product list and a product page reached from it, a search and the wish list. */
	private Activity[] screens() throws Exception {
		final zentanorMain catalogue = open(zentanorMain.class, new Intent(ctx, zentanorMain.class)
				.putExtra("com.norletor.zentanor.MainCountry", "United States")
				.putExtra("com.norletor.zentanor.MainLanguage", "en")
				.putExtra("com.norletor.zentanor.MainLink", "http://www.ikea.com/us/en/catalog/allproducts/"));
		// Child 0 of group 0 opens the product list, whose item 2001 then opens a product page;
		// each intent is taken from the screen before.
		catalogue.onChildClick(catalogue.getExpandableListView(), null, 0, 0, 0);
		final ProductSumView list = open(ProductSumView.class, shadowOf(catalogue).getNextStartedActivity());
		list.onMenuItemSelected(0, menu(list).findItem(2001));
		final ProductDetailView page = open(ProductDetailView.class, shadowOf(list).getNextStartedActivity());
		final SearchableActivity search = open(SearchableActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "billy"));
		return new Activity[] {catalogue, list, page, search, open(WishListView.class, null)};
	}

	@Test
	public void menusOfferWeChatOnlyWhenInstalled() throws Exception {
		for (boolean installed : new boolean[] {true, false}) {
			weChat(installed, 1);
			for (Activity screen : screens()) {
				final Menu menu = menu(screen);
				if (installed) {
					final SubMenu weChat = menu.findItem(2003).getSubMenu();
					// Three consecutive ids sit under submenu 2003, from 2012 on the catalogue and
					// from 2008 elsewhere; item 2011 shows only while WeChat is absent.
					final int friend = screen instanceof zentanorMain ? 2012 : 2008;
					for (int k = 0; k < 3; k++)
						assertNotNull(screen + " " + k, weChat.findItem(friend + k));
					assertNull(menu.findItem(2011));
				} else {
					assertNull(menu.findItem(2003));
					assertNotNull(screen.toString(), menu.findItem(2011));
				}
			}
		}
	}

	@Test
	public void friendAndMomentsSendTheScreensItems() throws Exception {
		final Activity[] screens = screens();
		final String app = "0 " + ctx.getString(R.string.shareSubject) + " web http://www.shareapp.example/mobile_ikea.html";
		assertEquals(app, summary(send(screens[0], 2012)));
		// Moments (2013) differ from the friend share (2012) only in the scene digit.
		assertEquals("1" + app.substring(1), summary(send(screens[0], 2013)));

		// A friend share of a product sends app data titled brand, two spaces, name; moments send
		// a web page with the site host before the path and a single space in the title.
		assertEquals("0 MALM  Bed frame MALM@!@Bed frame@!@" + MALM, summary(send(screens[1], 2008)));
		final j moments = send(screens[1], 2009);
		assertEquals("1 MALM Bed frame web http://www.ikea.com" + MALM, summary(moments));
		// Moments carry the product's summary text as the description.
		assertEquals("Bed frame, white, queen", moments.b.description);

		final j friend = send(screens[2], 2008);
		assertEquals("0 MALM  Bed frame MALM@!@Bed frame@!@" + MALM, summary(friend));
		// From the product page, the description starts with brand and name, each on its own line.
		assertTrue(friend.b.description.startsWith("MALM\nBed frame\n"));
		assertEquals("1 MALM Bed frame web http://www.ikea.com" + MALM, summary(send(screens[2], 2009)));

		final String billy = "/us/en/catalog/products/10000001/";
		assertEquals("0 BILLY  Bookcase BILLY@!@Bookcase@!@" + billy, summary(send(screens[3], 2008)));
		assertEquals("1 BILLY Bookcase web http://www.ikea.com" + billy, summary(send(screens[3], 2009)));

		// the wish list has an item once the product list adds its selection
		screens[1].onMenuItemSelected(0, menu(screens[1]).findItem(2002));
		final WishListView wishList = open(WishListView.class, null);
		final j list = send(wishList, 2009);
		// The wish list shares the app page, titled with the app name; its description numbers the
		// entries as 1. brand, two spaces, name.
		assertEquals("1 Zentanor Wish list web http://www.shareapp.example/mobile_ikea.html", summary(list));
		assertTrue(list.b.description.contains("1. MALM  Bed frame"));
		// A friend share of the wish list goes to scene 0.
		assertEquals(0, send(wishList, 2008).c_2);
	}

	@Test
	public void weChatRequestsAndRepliesReachTheirScreens() throws Exception {
		final Intent entry = new Intent(ctx, WXEntryActivity.class);
		// Type 4 with three parts opens the product page with link, brand and name, and the entry
		// screen finishes.
		Activity activity = Robolectric.buildActivity(WXEntryActivity.class,
				e.putReq(new Intent(entry), 4, "MALM@!@Bed frame@!@" + MALM)).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailView.class.getName(), next.getComponent().getClassName());
		assertEquals(MALM, next.getStringExtra("com.norletor.zentanor.prodLink"));
		assertEquals("MALM", next.getStringExtra("com.norletor.zentanor.prodBrand"));
		assertEquals("Bed frame", next.getStringExtra("com.norletor.zentanor.prodName"));
		assertTrue(activity.isFinishing());

		// With only two parts, nothing is started.
		activity = Robolectric.buildActivity(WXEntryActivity.class, e.putReq(new Intent(entry), 4, "MALM@!@" + MALM)).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Type 3 opens the zentanor screen.
		activity = Robolectric.buildActivity(WXEntryActivity.class, e.putReq(new Intent(entry), 3, null)).setup().get();
		assertEquals(zentanor.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Codes and toast texts pair by index; -1 gets the unknown-error text.
		final int[] codes = {0, -4, -2, -1};
		final int[] texts = {R.string.wechat_success, R.string.wechat_deny, R.string.wechat_cancel, R.string.wechat_errcode_unknown};
		for (int i = 0; i < codes.length; i++) {
			activity = Robolectric.buildActivity(WXEntryActivity.class, e.putResp(new Intent(entry), codes[i])).setup().get();
			assertEquals(ctx.getString(texts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void refreshBroadcastRegistersTheApp() {
		// The refresh broadcast is handled once the looper runs; the id is stored only because
		// setUp installed WeChat.
		ctx.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_WECHAT_APP_ID", e.registeredAppId);
	}

	@Test
	public void sharingNeedsWeChatAndANonZeroAdPlatformPreference() {
		// Enabled only with WeChat installed and AdPlatform non-zero; a missing preference counts
		// as disabled, like 0.
		weChat(true, 2);
		assertTrue(new WeChatShareHelper(ctx).isShareEnabled());
		weChat(true, 0);
		assertFalse(new WeChatShareHelper(ctx).isShareEnabled());
		ctx.getSharedPreferences("zentanorMain", 0).edit().remove("AdPlatform").commit();
		assertFalse(new WeChatShareHelper(ctx).isShareEnabled());
		weChat(false, 1);
		assertFalse(new WeChatShareHelper(ctx).isShareEnabled());
	}

	@Test
	public void sharedItemNeedsThreePartsAndALinkWithOptionalBrandAndName() {
		// Empty brand, empty name, empty link: the first two still open the product page with the
		// empty part left out of the extras, while an empty link opens nothing.
		final String[] extInfo = {"@!@Bed frame@!@" + MALM, "MALM@!@@!@" + MALM, "MALM@!@Bed frame@!@"};
		final Intent entry = new Intent(ctx, WXEntryActivity.class);
		for (int i = 0; i < extInfo.length; i++) {
			final Intent next = shadowOf(Robolectric.buildActivity(WXEntryActivity.class,
					e.putReq(new Intent(entry), 4, extInfo[i])).setup().get()).getNextStartedActivity();
			assertEquals(extInfo[i], i < 2, next != null);
			if (i < 2) {
				assertEquals(MALM, next.getStringExtra("com.norletor.zentanor.prodLink"));
				assertEquals(i == 1, next.hasExtra("com.norletor.zentanor.prodBrand"));
				assertEquals(i == 0, next.hasExtra("com.norletor.zentanor.prodName"));
			}
		}
	}

	@Test
	public void momentsNeedANewerWeChatAndTextsFollowTheRules() throws Exception {
		final WeChatShareHelper helper = new WeChatShareHelper(ctx);
		final String tips = ctx.getString(R.string.shareWeChatTips);
		// 1025 x characters, made by replacing the zeros of a fresh char array.
		final String longText = new String(new char[1025]).replace('\0', 'x');
		// Traces: Sofa titles the first and its description is trimmed to 12. Empty brand and name
		// give the app name as title. 1025 characters are replaced by the app name, or by brand
		// and name, plus tips. An empty description becomes the app name without tips.
		helper.shareAppMessage("", "Sofa", " 12 ", null, "/p/", true);
		helper.shareAppMessage("", "", longText, null, "/p/", true);
		helper.shareAppMessage("B", "A", longText, null, "/p/", false);
		helper.shareAppMessage("", "", "", null, "/p/", false);
		// With the level one lower, the moments request below goes to chat, scene 0, and its
		// absolute URL is used as given.
		e.supportApi = 553779200;
		helper.shareWebpage("T", "D", null, "http://x/", true);
		final String[] expected = {"1 Sofa web http://www.ikea.com/p/ 12", "1 Zentanor web http://www.ikea.com/p/ Zentanor" + tips,
				"0 B  A B@!@A@!@/p/ B A" + tips, "0 Zentanor @!@@!@/p/ Zentanor", "0 T web http://x/ D"};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], summary((j) e.sent.get(i)) + " " + ((j) e.sent.get(i)).b.description);

		// the thumbnail is the cached image of the link, else the icon, at 150x150
		final Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		final String image = "http://www.ikea.com/images/products/10000006-1_S1.png";
		try (FileOutputStream out = new FileOutputStream(new File(Utils.getCacheDirectory(ctx), String.valueOf(image.hashCode())))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The ?other suffix changes the hashCode and so the file name; with no file found, the
		// centre pixel is not red.
		helper.shareWebpage("T", "D", image, "", false);
		helper.shareAppMessage("B", "A", "D", image + "?other", "/p/", false);
		for (int i = 0; i < 2; i++) {
			final byte[] data = ((j) e.sent.get(expected.length + i)).b.thumbData;
			final Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
			assertEquals(150, thumb.getWidth());
			assertEquals(150, thumb.getHeight());
			assertEquals(i == 0, thumb.getPixel(75, 75) == Color.RED);
		}
	}
}
