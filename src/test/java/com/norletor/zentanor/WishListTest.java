/*
 * Robolectric tests of the wish list screen. Rows come from favorites written with
 * ProductDetailView.addToFavorites, and each row's image comes from the cache directory or a
 * placeholder. Deletion goes through a confirmation, and the share item builds a text from the
 * list, shortened by a flag for the size-limited share. row() is also used by the search tests.
 */
package com.norletor.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentanor.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WishListTest {
	/**
	 * Image on the stub site; add() puts each item's id into it, so every favorite has its own
	 * image URL.
	 */
	static final String IMG = "http://www.ikea.com/images/products/10000001-1_S2.png";
	final Application app = RuntimeEnvironment.getApplication();

	void add(String id, String brand, String name, String price) {
		ProductDetailView.addToFavorites(app, "/us/en/catalog/products/" + id + "/", brand, name, price, IMG.replace("10000001", id));
	}

	static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	static int imageWidth(ListView lv, int i) {
		return imageWidth(lv.getChildAt(i));
	}

	static int imageWidth(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.favItem_img)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void listShowsOpensDeletesAndExports() throws Exception {
		Site.up();
		add("10000001", "BILLY", "Bookcase", "$49.99");
		add("10000006", "MALM", "Bed frame", "$199");
		// Caches the real image under the decimal hashCode of its URL; the width 48 check below
		// shows the list finds it there, while the other item has no cached file.
		Files.copy(new URL(IMG).openStream(), new File(Utils.getCacheDirectory(app), "" + IMG.hashCode()).toPath());
		WishListView a = Robolectric.buildActivity(WishListView.class).setup().get();
		ListView lv = a.getListView();
		// MALM, added second, is row 0, so the list runs newest first.
		assertEquals("Bed frame MALM", row(lv, 0, R.id.favItem_name));
		assertEquals("$49.99", row(lv, 1, R.id.favItem_price));
		assertEquals(100, imageWidth(lv, 0)); // placeholder
		assertEquals(48, imageWidth(lv, 1)); // cached image
		// A recycled row of an item with no cached image shows the placeholder.
		assertEquals(100, imageWidth(lv.getAdapter().getView(0, lv.getChildAt(1), lv)));

		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailView.class.getName(), open.getComponent().getClassName());
		assertEquals("/us/en/catalog/products/10000001/", open.getStringExtra("com.norletor.zentanor.prodLink"));
		assertEquals("Bookcase", open.getStringExtra("com.norletor.zentanor.prodName"));

		// The context menu asks for confirmation: cancelling keeps both rows, while accepting
		// removes MALM from the list and from the store once the looper runs.
		lv.showContextMenuForChild(lv.getChildAt(0));
		a.getWindow().getDecorView().findViewById(101).performClick(); // Cancel
		assertEquals(2, lv.getAdapter().getCount());
		lv.showContextMenuForChild(lv.getChildAt(0));
		a.getWindow().getDecorView().findViewById(100).performClick(); // Accept
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Bookcase BILLY", row(lv, 0, R.id.favItem_name));
		assertEquals(1, new FavoritesStore(app).open().queryAll().getCount());

		assertTrue(shadowOf(a).clickMenuItem(2011));
		// Items are numbered, and their relative links are made absolute with the site host.
		assertEquals("Zentanor Wish list\n\n  1. BILLY  Bookcase: $49.99\n        http://www.ikea.com/us/en/catalog/products/10000001/\n\n"
				+ "\nShared from Zentanor", ProductListTest.shared().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emptyListShowsNoticeForListAndSharing() {
		WishListView a = Robolectric.buildActivity(WishListView.class).setup().get();
		// An empty list shows a toast on opening, and sharing shows another instead of sending, so
		// the count goes from 1 to 2.
		assertEquals(1, ShadowToast.shownToastCount());
		shadowOf(a).clickMenuItem(2011);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Your wish list is empty.", ShadowToast.getTextOfLatestToast());
	}

	/** WeChat text: whole items up to 1000 characters, then "......" and the footer. */
	@Test
	public void weChatShareTextStopsBeforeThousandCharacters() throws Exception {
		// Twenty items, BRAND10 to BRAND29, make a text longer than 1000 characters; BRAND10,
		// added first, is numbered 20.
		for (int i = 10; i < 30; i++)
			add("100000" + i, "BRAND" + i, "Name", "$" + i);
		WishListView a = Robolectric.buildActivity(WishListView.class).setup().get();
		// The method is private, hence the reflection; true asks for the shortened text.
		Method build = WishListView.class.getDeclaredMethod("buildShareText", boolean.class);
		build.setAccessible(true);
		String all = (String) build.invoke(a, false), weChat = (String) build.invoke(a, true);
		assertTrue(all.contains("20. BRAND10"));
		// head is everything before the marker; it must end at an item boundary and be at most
		// 1000 characters long.
		String head = weChat.substring(0, weChat.indexOf("......"));
		assertEquals(head + "......\n\nShared from Zentanor", weChat);
		assertTrue(all.startsWith(head) && head.endsWith("\n\n") && head.length() <= 1000);
		// The first item boundary in the full text after head's end lies past 1000, so no further
		// whole item would have fit.
		assertTrue(all.indexOf("\n\n", all.indexOf("http", head.length())) + 2 > 1000);
	}
}
