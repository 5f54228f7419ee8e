/*
 * Robolectric tests for the product page, its large-image gallery, its stock screen and the
 * favorites store. Most tests start from a category list served by Site, tap the first product,
 * and wait until ProductDetailView has loaded. They then check texts, spinners, started intents,
 * toasts and shared content. Helpers from ProductListTest read texts, count favorites, press menu
 * items and fetch the latest share. The error cases build the activities or run ProductParser
 * directly with prepared fields.
 */
package com.norletor.zentanor;

import static com.norletor.zentanor.ProductListTest.SITE;
import static com.norletor.zentanor.ProductListTest.awaitImage;
import static com.norletor.zentanor.ProductListTest.favorites;
import static com.norletor.zentanor.ProductListTest.menu;
import static com.norletor.zentanor.ProductListTest.next;
import static com.norletor.zentanor.ProductListTest.shared;
import static com.norletor.zentanor.ProductListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.ads.AdView;
import com.zentanor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (product page), 6 (large images), 7 (stock) and the favourites rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProductListTest.SearchUi.class)
public class ProductDetailTest {
	/**
	 * Path of the product that detail("21") opens; favorites rows are counted against it after
	 * each add.
	 */
	static final String MALM = "/us/en/catalog/products/10000006/";

	@Before
	public void before() throws Exception {
		// The shared phone setup from ProductListTest runs before each test.
		ProductListTest.phone();
	}

	/** Taps the first product of a category's list and waits for its page. */
	static ProductDetailView detail(String category) throws Exception {
		ProductSumView list = ProductListTest.list(SITE + "catalog/categories/" + category + "/");
		// Tapping gallery position 0 starts the detail view; next returns that started activity,
		// and the wait covers the parser thread.
		shadowOf((Gallery) list.findViewById(R.id.ProductCategory)).performItemClick(0);
		ProductDetailView page = next(list, ProductDetailView.class);
		Site.await(page::isLoaded);
		return page;
	}

	static List<Spinner> spinners(View v, List<Spinner> out) {
		// Walks depth first, so spinners come out in layout order and index 0 is the first in the
		// tree.
		if (v instanceof Spinner)
			out.add((Spinner) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				spinners(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static List<Object> items(Spinner s) {
		// Returns every adapter entry in order, including any prompt entry at 0.
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++)
			out.add(s.getItemAtPosition(i));
		return out;
	}

	@Test
	public void productPageFromTheList() throws Exception {
		ProductDetailView page = detail("21");
		// The title is the name with the type in parentheses; the first four detail texts are
		// name, description, price and the first option label.
		assertEquals("MALM (Bed frame)", page.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("MALM", "Bed frame, white, queen", "$179.00", "Size"), texts(page.findViewById(R.id.ProdDetail)).subList(0, 4));
		// In page order, options.get(0) holds the sizes and options.get(1) the colours.
		List<Spinner> options = spinners(page.findViewById(R.id.ProdDetail), new ArrayList<>());
		assertEquals(Arrays.asList("Full", "Queen"), items(options.get(0)));
		assertEquals(Arrays.asList("white", "black-brown"), items(options.get(1)));
		// Package rows come from the packagepopup page; its "&nbsp;" article cell is left out.
		assertEquals(Arrays.asList("Package dimensions", "Packages: 4", "Article number: 100.000.06", "Packages: 3", "Width: 60 cm",
				"Height: 10 cm", "Length: 210 cm", "Weight: 58.0 kg", "Packages: 1", "Width: 30 cm", "Height: 8 cm", "Length: 160 cm",
				"Weight: 9.4 kg", "Care", "Wipe clean with a damp cloth.", "Check stock in a store:"),
				texts(page.findViewById(R.id.ProdDetailDsc)).subList(0, 16));
		awaitImage(page.findViewById(R.id.ProdImage));

		// One add gives the was-added toast and exactly one row for the product's path.
		page.findViewById(R.id.AddWishList).performClick();
		assertEquals("\"MALM Bed frame\" was added to your wish list.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites(page, MALM));
		// Email goes through a chooser wrapping the send intent, whose subject is the name and
		// type after the app name in parentheses.
		page.findViewById(R.id.SendEmail).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("(Zentanor) MALM Bed frame", send.getStringExtra(Intent.EXTRA_SUBJECT));
		page.findViewById(R.id.ProdImage).layout(0, 0, 0, 0); // an image with no size: the text goes alone
		page.findViewById(R.id.SendEmail).performClick();
		// With a zero-size image, the send intent is plain text only.
		assertEquals("text/plain", ((Intent) shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// Checks the first send intent's body: the name, type and price lines, then each option
		// value indented under its label.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("MALM\nBed frame\n$179.00\nSize\n  - Full\n  - Queen\nColour"));
	}

	/** A media store that makes rows but takes no image file. */
	public static class FullMediaStore extends ContentProvider {
		/**
		 * insert returns a row URI, but openFile is not overridden, so opening that row to write
		 * the image fails as ContentProvider's default does.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void productPageMenuAndStoreInfo() throws Exception {
		ProductDetailView page = detail("21");
		menu(page, 2002);
		// A second add finds the existing row and shows the already-in-list toast.
		menu(page, 2002);
		assertEquals("\"MALM Bed frame\" is already in your wish list.", ShadowToast.getTextOfLatestToast());
		// The shared helper checks 2004, 2005 and 2007 as search, wish list and settings.
		ProductListTest.searchWishListSettings(page, 2004, 2005, 2007);
		menu(page, 2011);
		assertEquals("MALM Bed frame", shared().getStringExtra(Intent.EXTRA_SUBJECT));
		// Share uses the name and type as subject and the page's shareText as body.
		assertEquals(page.shareText, shared().getStringExtra(Intent.EXTRA_TEXT));
		// A media store that takes no image: the text is shared alone.
		Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
		menu(page, 2011);
		assertNull(shared().getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("text/plain", shared().getType());

		// 2006 lists the stores, and row 1 opens that store's info page.
		menu(page, 2006);
		ListView stores = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Brooklyn, NY", stores.getAdapter().getItem(1));
		shadowOf(stores).performItemClick(1);
		assertEquals(SITE + "store/211/store_info", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void stockFromTheStoreSpinner() throws Exception {
		ProductDetailView page = detail("21");
		List<Spinner> spinners = spinners(page.findViewById(R.id.ProdDetailDsc), new ArrayList<>());
		// The store spinner's first entry is a prompt, so selecting 2 picks the second store and
		// opens the stock screen for it.
		assertEquals(Arrays.asList("Choose a store", "Burbank, CA", "Brooklyn, NY"), items(spinners.get(0)));
		spinners.get(0).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		ZentanorStockAvail stock = next(page, ZentanorStockAvail.class);
		Site.await(stock::isLoaded);
		assertEquals("Brooklyn, NY", stock.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("MALM Bed frame", "Bed frame, white, queen, article 100.000.06", "Stock at Brooklyn, NY", "5 in stock",
				"Price", "$179.00"), texts(stock.getListView()));
		// The ad layout's first child must be an ad view.
		assertTrue(((ViewGroup) stock.findViewById(R.id.StockAvailAdViewLayout)).getChildAt(0) instanceof AdView);
		// The stock screen has its own menu ids: 3 shares and 1 adds to favorites, with 4, 2 and 5
		// for search, wish list and settings.
		menu(stock, 3);
		assertEquals("MALM Bed frame", shared().getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the list texts in pairs separated by blank lines, then the price in
		// parentheses and a footer line.
		assertEquals("MALM Bed frame\nBed frame, white, queen, article 100.000.06\n\nStock at Brooklyn, NY\n5 in stock\n\nPrice\n$179.00\n\n"
				+ "($179.00)\nShared from Zentanor", shared().getStringExtra(Intent.EXTRA_TEXT));
		menu(stock, 1);
		assertEquals("\"MALM Bed frame\" was added to your wish list.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites(stock, MALM));
		ProductListTest.searchWishListSettings(stock, 4, 2, 5);
	}

	@Test
	public void largeImagesFromTheProductPage() throws Exception {
		ProductDetailView page = detail("21");
		// The enlarge area opens the image gallery, whose footer shows position over count.
		page.findViewById(R.id.enlargeLayout).performClick();
		ProductImageView images = next(page, ProductImageView.class);
		Gallery gallery = (Gallery) images.findViewById(R.id.ProductImage);
		assertEquals(2, gallery.getCount());
		assertEquals(Arrays.asList("1/2"), texts(images.findViewById(R.id.footerText)));
		// Tapping an image still downloading only toasts. Once child 0 has its image, tapping
		// opens a view intent on the cached file, named by the URL's hashCode in the cache
		// directory.
		shadowOf(gallery).performItemClick(1);
		assertEquals("The image is still downloading, please wait.", ShadowToast.getTextOfLatestToast());
		awaitImage(gallery.getChildAt(0));
		shadowOf(gallery).performItemClick(0);
		String url = "http://www.ikea.com/images/products/10000006-1_S4.png";
		Intent view = shadowOf(images).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + new File(Utils.getCacheDirectory(images), String.valueOf(url.hashCode())).getAbsolutePath(), view.getDataString());
		// Selecting position 1 updates the footer once the looper runs.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2/2"), texts(images.findViewById(R.id.footerText)));

		// Here 1 adds, and 4, 2 and 3 are search, wish list and settings.
		menu(images, 1);
		assertEquals("\"MALM Bed frame\" was added to your wish list.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites(images, MALM));
		ProductListTest.searchWishListSettings(images, 4, 2, 3);
	}

	/** An unreachable page shows the network note; one without leftNavBottom, or missing the name/type/price blocks, the error. */
	@Test
	public void productParserErrors() throws Exception {
		// A category link is not a product page, so the page shows only the generic error.
		Intent i = new Intent().putExtra("com.norletor.zentanor.prodLink", "/us/en/catalog/categories/11/");
		ProductDetailView page = Robolectric.buildActivity(ProductDetailView.class, i).setup().get();
		Site.await(page::isLoaded);
		assertEquals(Arrays.asList("Something went wrong. Please try again."), texts(page.findViewById(R.id.proddetailView)));

		// The parser runs on this thread; a host that does not resolve sets noNetwork.
		page.productUrl = "http://unknown-host.example/p/";
		new ProductParser(new ProductDetailHandler(page), page).run();
		assertEquals(page.getString(R.string.noNetwork), page.errorMessage);

		// The error fields are cleared so only this run's result is seen. This page has name and
		// price but no type block, so parsing fails after keeping the name in details.
		page.hasError = false;
		page.errorMessage = "";
		page.productUrl = Site.page("<div id=\"leftNavBottom\"><div id=\"productNameProdInfo\">N</div><div id=\"priceProdInfo\">$1</div></div>");
		new ProductParser(new ProductDetailHandler(page), page).run();
		assertTrue(page.hasError);
		assertEquals("Something went wrong. Please try again.", page.errorMessage);
		assertEquals(Arrays.asList("N"), page.details);
	}

	static List<String> stockScreen(String link) throws Exception {
		// Builds the stock screen straight from an availability link and returns its texts once it
		// has loaded.
		Intent i = new Intent().putExtra("com.norletor.zentanor.availLink", link);
		ZentanorStockAvail stock = Robolectric.buildActivity(ZentanorStockAvail.class, i).setup().get();
		Site.await(stock::isLoaded);
		return texts(stock.findViewById(R.id.StockAvailView));
	}

	@Test
	public void stockErrors() throws Exception {
		// This availability link ends in the network message, and a product page used as a stock
		// link ends in the read message.
		assertEquals(Arrays.asList("Could not reach the network. Please try again later."), stockScreen(SITE + "catalog/availability/10000006/802"));
		assertEquals(Arrays.asList("Could not read the page. Please try again later."), stockScreen(SITE + "catalog/products/10000004/"));
	}

	/** FavoritesStore: a row is the same when brand, name and link are; an empty link or a missing image link is refused. */
	@Test
	public void favoritesCodes() {
		Context c = RuntimeEnvironment.getApplication();
		FavoritesStore db = new FavoritesStore(c).open();
		// The second add matches brand, name and link though description and image differ, so it
		// returns existsCode; a new name makes a second row.
		assertEquals(db.insertedCode, db.addItem("B", "N", "/p/1/", "d", "i"));
		assertEquals(db.existsCode, db.addItem("B", "N", "/p/1/", "other", "j"));
		assertEquals(db.insertedCode, db.addItem("B", "N2", "/p/1/", "d", "i"));
		// An empty link and a null image link both return errorCode and add no row, leaving two
		// rows.
		assertEquals(db.errorCode, db.addItem("B", "N", "", "d", "i"));
		assertEquals(db.errorCode, db.addItem("B", "N", "/p/2/", "d", null));
		Cursor rows = db.queryAll();
		assertEquals(2, rows.getCount());
		assertEquals("N2", rows.getString(rows.getColumnIndex("name")));
		rows.close();
		db.close();
		// With an empty link the add fails, and the toast title drops the &nbsp; from the brand,
		// showing just B.
		ProductDetailView.addToFavorites(c, "", "B&nbsp;", null, null, "i");
		assertEquals("\"B\" could not be added to your wish list.", ShadowToast.getTextOfLatestToast());
	}
}
