/*
 * Robolectric tests of the product list screen, plus static helpers that the search, settings and
 * wish list tests import. Before every test, phone() starts the stub site and resets the static
 * state shared between tests. list() and open() build a screen from an intent, and Site.await runs
 * the main looper until the screen's background load has finished. The SearchUi shadow replaces
 * the system search manager, so a search item only records which screen asked; submit() then
 * builds the search intent that a test opens itself. Assertions read what a user would see by
 * walking the visible text views in order.
 */
package com.norletor.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.lang.reflect.Method;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

/** Job 4 (product list) and the banner of job 15; the helpers here serve the other screen tests too. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProductListTest.SearchUi.class)
public class ProductListTest {
	/**
	 * Base of every stub-site URL in these tests; phone() also stores its catalogue page as the
	 * saved location under MyLink.
	 */
	static final String SITE = "http://www.ikea.com/us/en/";

	/** The phone's search UI: notes which screen asked for it (Activity.onSearchRequested ends here). */
	@Implements(SearchManager.class)
	public static class SearchUi extends ShadowSearchManager {
		/**
		 * Static so a test can read it after the activity has gone through the shadow; phone()
		 * clears it, so null means no search was requested since.
		 */
		static ComponentName from;

		@Implementation
		protected void startSearch(String query, boolean select, ComponentName activity, Bundle data, boolean global) {
			from = activity;
		}

		/** The ACTION_SEARCH the system sends to the app's default searchable activity once a query is typed. */
		static Intent submit(String query) throws Exception {
			Context c = RuntimeEnvironment.getApplication();
			// The manifest value is appended to the package name, so it must start with a dot:
			// SearchTest's open() only passes if it is .SearchableActivity, giving
			// com.norletor.zentanor.SearchableActivity.
			String searchable = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("android.app.default_searchable");
			return new Intent(Intent.ACTION_SEARCH).setClassName(c, c.getPackageName() + searchable)
					.putExtra(SearchManager.QUERY, query);
		}
	}

	@Before
	public void before() throws Exception {
		phone();
	}

	/** The phone around the app: the site, the media store that shares write into, the saved location. */
	static void phone() throws Exception {
		// up() ignores a server already bound by an earlier test, so calling this before each test
		// keeps one server for the JVM.
		Site.up();
		// Static fields of app classes outlive a test within the JVM, so they are put back to
		// known values; otherwise a test could see a running flag or ad setting left by the one
		// before.
		SearchUi.from = null;
		CatalogueParser.running = false;
		zentanorMain.adPlatform = 0;
		Context c = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the location is stored before any screen reads it.
		c.getSharedPreferences("zentanor", 0).edit().putString("MyLink", SITE + "catalog/allproducts/").commit();
	}

	/** Selects an item of the screen's options menu the way a tap on it does. */
	static boolean menu(Activity a, int id) {
		// Dispatches through the window's options panel, the path a tap takes; the result tells
		// whether the item was handled.
		return a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	/** The search, wish list and settings items of a screen's menu start what they name. */
	static void searchWishListSettings(Activity a, int search, int wishList, int settings) {
		// Search starts no activity under the shadow, so the next two started() calls read the
		// intents from the wish list and settings taps, in that order.
		menu(a, search);
		assertEquals(a.getComponentName(), SearchUi.from);
		menu(a, wishList);
		assertEquals(".WishListView", started(a));
		menu(a, settings);
		assertEquals(".ZentanorSettings", started(a));
	}

	/** The send intent last handed to the share provider (ActionBarSherlock keeps it in its chooser model). */
	static Intent shared() throws Exception {
		// get and getIntent are not public, hence the reflection; get returns the model kept for
		// the share_history.xml history file, the one the share provider fills.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getDeclaredMethod("get", Context.class, String.class), intent = model.getDeclaredMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		return (Intent) intent.invoke(get.invoke(null, RuntimeEnvironment.getApplication(), "share_history.xml"));
	}

	static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Checks the target first, so a wrong target fails with a clear mismatch instead of a
		// later error; setup() then runs the lifecycle up to a visible, resumed screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls step through
		// the activities started in order.
		return open(shadowOf(from).getNextStartedActivity(), type);
	}

	static String started(Activity from) {
		// The short name is relative when the class is in the app's package, e.g. .WishListView; a
		// class from another package keeps its full name, as the add-on item's target shows.
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}

	/** The visible texts under a view, in order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A hidden view hides its whole subtree, so the walk stops there.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		// Text views, buttons included, are leaves and add their text even when it is empty, which
		// is why some assertions expect a single empty string.
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Waits until the image view shows a downloaded image instead of the loader's placeholder. */
	static void awaitImage(View v) throws Exception {
		// Exact class comparison, so a drawable of any other class, subclasses included, counts as
		// not loaded yet.
		Site.await(() -> ((ImageView) v).getDrawable().getClass() == BitmapDrawable.class);
	}

	static int favorites(Context c, String link) {
		Cursor rows = new FavoritesStore(c).open().queryAll();
		int n = 0;
		// Counts wish list rows whose link column equals link; an empty cursor skips the loop and
		// gives 0.
		for (boolean more = rows.getCount() > 0; more; more = rows.moveToNext())
			n += link.equals(rows.getString(rows.getColumnIndex("link"))) ? 1 : 0;
		rows.close();
		return n;
	}

	static ProductSumView list(String link) throws Exception {
		// The category and name extras make up the title, as in Bookcases (Living room); waiting
		// on isReady ensures the page has been parsed before any assertion.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductSumView.class)
				.putExtra("com.norletor.zentanor.category", "Living room").putExtra("com.norletor.zentanor.name", "Bookcases")
				.putExtra("com.norletor.zentanor.link", link);
		ProductSumView list = open(i, ProductSumView.class);
		Site.await(list::isReady);
		return list;
	}

	@Test
	public void catalogueChildOpensTheProductListWithPagesAndBanner() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Today's update check and the usage report are done, so only the catalogue loads.
		c.getSharedPreferences("zentanorMain", 0).edit().putLong("UpdCheck", System.currentTimeMillis()).putBoolean("App_Used", true).commit();
		zentanorMain main = Robolectric.buildActivity(zentanorMain.class, new Intent().putExtra("com.norletor.zentanor.MainCountry", "United States")
				.putExtra("com.norletor.zentanor.MainLink", SITE + "catalog/allproducts/")).setup().get();
		// adapter is set once the catalogue has been parsed, so categoryNames and itemNames are
		// filled after this wait.
		Site.await(() -> main.adapter != null);
		int group = Arrays.asList(main.categoryNames).indexOf("Living room");
		ExpandableListView catalogue = main.getExpandableListView();
		catalogue.expandGroup(group);
		// The child position is packed and then flattened because the expanded group's children
		// sit among the group rows, and performItemClick takes a flat position.
		int row = catalogue.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group,
				Arrays.asList(main.itemNames[group]).indexOf("Bookcases")));
		catalogue.performItemClick(null, row, 0);

		ProductSumView list = next(main, ProductSumView.class);
		Site.await(list::isReady);
		// The latest dialog is the list screen's loading dialog: its context wraps that activity,
		// and it is dismissed by the time the list is ready.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);
		assertSame(list, ((ContextWrapper) loading.getContext()).getBaseContext());
		assertFalse(loading.isShowing());
		assertEquals("Bookcases (Living room)", list.getSupportActionBar().getTitle());
		Gallery gallery = (Gallery) list.findViewById(R.id.ProductCategory);
		assertEquals(3, gallery.getCount());
		awaitImage(gallery.getChildAt(0));
		assertEquals(Arrays.asList("BILLY", "Bookcase", "$49.99", "Bookcase, white"), texts(list.findViewById(R.id.productDetailLayout)));
		// The listener that fills the detail texts is reached through the looper, so it is idled
		// before the second product's texts are read.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("HEMNES", "Bookcase", "$149.00", "Bookcase, white stain"), texts(list.findViewById(R.id.productDetailLayout)));
		assertTrue(((ViewGroup) list.findViewById(R.id.adView2Layout)).getChildAt(0) instanceof AdView);

		// Page links: the current page (1) is not a link, "Next" is left out; 2 opens the next page.
		ViewGroup pages = (ViewGroup) list.findViewById(R.id.morePagesLayout);
		assertEquals(Arrays.asList("1", "2"), texts(pages));
		// Children 1 and 2 are the page numbers; child 0 adds no visible text.
		assertFalse(pages.getChildAt(1).hasOnClickListeners());
		pages.getChildAt(2).performClick();
		ProductSumView page2 = next(list, ProductSumView.class);
		Site.await(page2::isReady);
		assertEquals(Arrays.asList("IVAR", "Shelf unit", "$55.00", "Shelf unit, pine"), texts(page2.findViewById(R.id.productDetailLayout)));
		// On page 2 the roles swap: page 1 becomes a link and page 2, now current, is plain text.
		assertTrue(((ViewGroup) page2.findViewById(R.id.morePagesLayout)).getChildAt(1).hasOnClickListeners());
		assertFalse(((ViewGroup) page2.findViewById(R.id.morePagesLayout)).getChildAt(2).hasOnClickListeners());
	}

	@Test
	public void productListMenu() throws Exception {
		ProductSumView list = list(SITE + "catalog/categories/11/");
		awaitImage(((Gallery) list.findViewById(R.id.ProductCategory)).getChildAt(0));
		// Item 2001 opens the detail of the selected product, the first one, since the gallery
		// starts there.
		assertTrue(menu(list, 2001));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("/us/en/catalog/products/10000001/", detail.getStringExtra("com.norletor.zentanor.prodLink"));
		assertEquals("BILLY", detail.getStringExtra("com.norletor.zentanor.prodBrand"));
		menu(list, 2002);
		assertEquals("\"BILLY Bookcase\" was added to your wish list.", ShadowToast.getTextOfLatestToast());
		// A second add gives the other toast, and the count below shows the store still holds a
		// single row for that link.
		menu(list, 2002);
		assertEquals("\"BILLY Bookcase\" is already in your wish list.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites(list, "/us/en/catalog/products/10000001/"));
		menu(list, 2006);
		assertEquals("com.valsadex.addon.AppAddonView", started(list));
		searchWishListSettings(list, 2004, 2005, 2007);
		menu(list, 2011);
		// The share text is the description plus the app footer; EXTRA_STREAM carries the product
		// image.
		Intent send = shared();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("BILLY Bookcase", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Bookcase, white\nShared from Zentanor", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void singlePageCountsAndErrorNotes() throws Exception {
		ProductSumView one = list(SITE + "catalog/categories/12/");
		// A category with only one page shows a 1/1 count instead of page links.
		assertEquals(Arrays.asList("1/1"), texts(one.findViewById(R.id.morePagesLayout)));
		ProductSumView empty = list(SITE + "catalog/categories/23/");
		assertEquals(Arrays.asList("No products found."), texts(empty.findViewById(R.id.prodsumView)));
		// An unknown host makes the download fail, and the screen shows the network notice in
		// place of the list.
		ProductSumView offline = list("http://unknown-host.example/us/en/catalog/categories/11/");
		assertEquals(Arrays.asList("Could not reach the network. Please try again later."), texts(offline.findViewById(R.id.prodsumView)));
	}

	/**
	 * ProductParseTask keeps only products whose title, description, price, image and link are all there and whose alt is set;
	 * a page node without links gives no page links.
	 */
	@Test
	public void listParserSkipsIncompleteProducts() throws Exception {
		// The first %s is the id, reused by %1$s for the image and title, the second is the alt
		// and the third the price block: item 2 has an empty alt and item 3 no price, so only item
		// 1 is kept.
		String item = "<div class=\"threeColumn product \"><div class=\"image\"><a href=\"/p/%s/\"><img src=\"/i/%1$s.png\" alt=\"%s\"/></a></div>"
				+ "<div class=\"productTitle floatLeft\">T%1$s</div><div class=\"productDesp\">D</div>%s</div>";
		String price = "<div class=\"price regularPrice\">$1</div>";
		ProductSumView list = list(Site.page(String.format(item, "1", "ok", price) + String.format(item, "2", "", price)
				+ String.format(item, "3", "no price", "") + "<div class=\"pagination\"><span>1</span></div>"));
		assertEquals(1, list.products.size());
		assertEquals("/p/1/", ((ProductInfo) list.products.get(0)).getLink());
		assertEquals(Arrays.asList("T1", "D", "$1", "ok"), texts(list.findViewById(R.id.productDetailLayout)));
		assertEquals(Arrays.asList(""), texts(list.findViewById(R.id.morePagesLayout)));
	}
}
