/*
 * Robolectric tests for the catalogue screen zentanorMain and the stores behind it. Each test
 * starts the activity with a link, waits for the background CatalogueParser, then idles the main
 * looper so the handler's refresh has run before asserting. Site serves the pages and can be taken
 * down. The preferences file zentanorMain holds the update, ad and usage flags, and CategoryStore
 * is read directly to see what a load saved.
 */
package com.norletor.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.InterstitialAd;
import com.zentanor.utils.CategoryStore;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	static final String US = "http://www.ikea.com/us/en/catalog/allproducts/";
	static Application APP;

	@Before
	public void setUp() throws Exception {
		// Statics keep their values from one test to the next, so each is reset here; a leftover
		// running flag would stall load's wait.
		APP = RuntimeEnvironment.getApplication();
		Site.up();
		CatalogueParser.running = false;
		zentanorMain.adPlatform = 0;
		InterstitialAd.requests = 0;
	}

	/**
	 * Opens the preferences file named zentanorMain, where tests seed and read Prefs_DbUpd,
	 * UpdCheck, AdPlatform and App_Used.
	 */
	static SharedPreferences prefs() {
		return APP.getSharedPreferences("zentanorMain", Context.MODE_PRIVATE);
	}

	/**
	 * Only builds the controller, so the caller decides how far to drive the lifecycle, as
	 * goodRereadAfterFailedFirstUseShowsGroups does with create alone.
	 */
	static ActivityController<zentanorMain> build(String link) {
		Intent i = new Intent(APP, zentanorMain.class).putExtra("com.norletor.zentanor.MainCountry", "United States")
				.putExtra("com.norletor.zentanor.MainLink", link);
		return Robolectric.buildActivity(zentanorMain.class, i);
	}

	static zentanorMain open(String link) {
		// setup runs create, start and resume, so the activity may already be parsing when this
		// returns.
		return build(link).setup().get();
	}

	/** Opens the catalogue and waits until its page is read (or failed) and the list refreshed. */
	static zentanorMain load(String link) throws InterruptedException {
		zentanorMain m = open(link);
		// Done means the parser flag is off and either an adapter exists or an error was recorded;
		// the idle afterwards runs the refresh the parser posted.
		Site.await(() -> !CatalogueParser.running && (m.adapter != null || m.hasError));
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	static View row(zentanorMain m, int flatPos) {
		// Flat positions count groups and visible children together: with group 1 expanded, 0 is
		// group 0, 1 is group 1, and 2 and 3 are its first two children.
		return m.getExpandableListView().getChildAt(flatPos);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void firstUseReadsStoresAndListsCatalogue() throws Exception {
		zentanorMain m = load(US);
		assertTrue(ShadowToast.showedToast(APP.getString(R.string.initialUse)));
		// The loading dialog must have been shown during the first read and dismissed once the
		// list came in.
		Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).findFirst().get();
		assertFalse(loading.isShowing());
		// The first read stores all three groups, which the stored-catalogue tests below rely on.
		assertEquals(3, new CategoryStore(APP).open().getAllCategories().size());
		assertEquals("Bedroom", text(row(m, 0), R.id.ikeaCatelogueName));
		assertEquals("Beds/Wardrobes/Bedside lamps", text(row(m, 0), R.id.ikeaCatelogueDesc));
		assertEquals("Living room", text(row(m, 2), R.id.ikeaCatelogueName));
		assertNotNull(((ImageView) row(m, 0).findViewById(R.id.ikeaCatelogueIcon)).getDrawable());
		ExpandableListView list = m.getExpandableListView();
		// Expanding Dining makes its second child, Dining tables, flat position 3; clicking it
		// must start ProductSumView with the group name, child name and child link.
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(row(m, 3), 3, 0);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ProductSumView.class.getName(), next.getComponent().getClassName());
		assertEquals("Dining", next.getStringExtra("com.norletor.zentanor.category"));
		assertEquals("Dining tables", next.getStringExtra("com.norletor.zentanor.name"));
		assertEquals("http://www.ikea.com/us/en/catalog/categories/32/", next.getStringExtra("com.norletor.zentanor.link"));
	}

	@Test
	public void storedCatalogueShowsAtOnceAndAnotherLinkDropsIt() throws Exception {
		load(US);
		// Clearing Prefs_DbUpd makes the next open use the stored groups, so no parser runs and
		// all three groups are there at once.
		prefs().edit().putBoolean("Prefs_DbUpd", false).commit();
		zentanorMain m = open(US);
		assertFalse(CatalogueParser.running);
		assertEquals(3, m.getExpandableListAdapter().getGroupCount());
		// A different link is read afresh, and its groups, starting with Furniture, replace the
		// stored ones.
		m = load("http://www.ikea.com/gb/en/catalog/allproducts/department/");
		assertEquals(3, m.getExpandableListAdapter().getGroupCount());
		assertEquals("Furniture", m.categoryNames[0]);
		assertEquals("http://www.ikea.com/gb/en/catalog/categories/12/", m.itemLinks[0][0]);
	}

	@Test
	public void dailyUpdateFlagRereadsPageOnResume() throws Exception {
		load(US);
		CategoryStore store = new CategoryStore(APP).open();
		// One stored group is deleted so the later load can show whether it was restored from the
		// page.
		store.deleteCategory("Dining");
		prefs().edit().putBoolean("Prefs_DbUpd", false).commit();
		open(US);
		assertFalse(CatalogueParser.running);
		// An UpdCheck 25 hours old, 90,000,000 ms back, is more than a day, so the next open
		// re-reads the page, saves all three groups again and leaves Prefs_DbUpd false.
		prefs().edit().putLong("UpdCheck", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		zentanorMain m = load(US);
		assertEquals(3, m.getExpandableListAdapter().getGroupCount());
		assertEquals(3, store.getAllCategories().size());
		assertFalse(prefs().getBoolean("Prefs_DbUpd", true));
	}

	@Test
	public void pageWithoutCatalogueOrUnreachableSiteShowsError() throws Exception {
		// A category page has no catalogue markup, so the note shows retrieveFailure; an address
		// with nothing listening gives noNetwork instead.
		zentanorMain m = load("http://www.ikea.com/us/en/catalog/categories/11/");
		TextView note = (TextView) m.findViewById(R.id.ErrorNote);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals(APP.getString(R.string.retrieveFailure), note.getText().toString());
		m = load("http://127.0.0.1:1/");
		note = (TextView) m.findViewById(R.id.ErrorNote);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals(APP.getString(R.string.noNetwork), note.getText().toString());
	}

	/** A textContainer div past the last header span is left out. */
	@Test
	public void containerWithoutHeaderIsLeftOut() throws Exception {
		String div = "<div class=\"textContainer\"><a href=\"/c/1/\">Beds</a></div>";
		zentanorMain m = load(Site.page("<span class=\"header\">Bedroom</span>" + div + div));
		assertEquals(1, m.getExpandableListAdapter().getGroupCount());
		// Only Bedroom results, because the second container adds no group.
		assertEquals("Bedroom", m.categoryNames[0]);
	}

	/** After a failed first use, a good re-read when the user comes back shows the stored groups. */
	@Test
	public void goodRereadAfterFailedFirstUseShowsGroups() throws Exception {
		// With the site down, the parse started by create fails; the site comes back before
		// idling, so only that failed run's error refresh is delivered.
		Site.down();
		ActivityController<zentanorMain> c = build(US).create();
		zentanorMain m = c.get();
		Site.await(() -> !CatalogueParser.running);
		Site.up();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.ErrorNote).getVisibility());
		// Resuming starts a new read, which now succeeds, fills the groups and hides ErrorNote.
		c.start().resume();
		Site.await(() -> !CatalogueParser.running && m.adapter != null);
		assertEquals(View.GONE, m.findViewById(R.id.ErrorNote).getVisibility());
		assertEquals(3, m.getExpandableListAdapter().getGroupCount());
	}

	static void back(zentanorMain m) {
		// Toasts are cleared first, so getTextOfLatestToast reflects only this press, and null
		// means the press showed none.
		ShadowToast.reset();
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		zentanorMain m = load(US);
		back(m);
		assertEquals(APP.getString(R.string.pressAgainExitTxt), ShadowToast.getTextOfLatestToast());
		// A press a full 3 s after the first counts as a new first press and only toasts; the next
		// one, 2.9 s later, falls inside the window and finishes with no toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		back(m);
		assertEquals(APP.getString(R.string.pressAgainExitTxt), ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		back(m);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
	}

	@Test
	@Config(shadows = ProductListTest.SearchUi.class)
	public void menuItemsStartWhatTheyName() throws Exception {
		zentanorMain m = load(US);
		// SearchUi records which component asked for search; it is cleared first so a stale value
		// cannot pass.
		ProductListTest.SearchUi.from = null;
		shadowOf(m).clickMenuItem(2004);
		assertEquals(m.getComponentName(), ProductListTest.SearchUi.from);
		// ids and screens are parallel arrays, and each click must start exactly one activity, as
		// the null check that follows shows.
		int[] ids = { 2005, 2008, 2006, 2007 };
		Class<?>[] screens = { WishListView.class, zentanor.class, com.valsadex.addon.AppAddonView.class, ZentanorSettings.class };
		for (int i = 0; i < ids.length; i++) {
			shadowOf(m).clickMenuItem(ids[i]);
			Intent next = shadowOf(m).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertNull(shadowOf(m).getNextStartedActivity());
		}
		// 2015 opens a market page by link, and 2011 shares the shareContent text.
		shadowOf(m).clickMenuItem(2015);
		assertEquals("http://m.sc.hiapk.com/himarket?srcCode=80044&clientType=81002",
				shadowOf(m).getNextStartedActivity().getDataString());
		shadowOf(m).clickMenuItem(2011);
		Intent share = ProductListTest.shared();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(APP.getString(R.string.shareContent), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newerVersionOffersUpdateAndStoresAdPlatform() throws Exception {
		zentanorMain m = load(US);
		// The version check runs off the main thread, so the dialog is waited for; the same check
		// stores AdPlatform 1.
		Site.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(APP.getString(R.string.suAvlbTitle), shadowOf(d).getTitle().toString());
		assertEquals("Version 1.2 is available. Faster search and new stores.", shadowOf(d).getMessage().toString());
		assertEquals(1, prefs().getInt("AdPlatform", 0));
		// The positive button starts a view of the update download link.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://updates.example/upd/zentanor.apk?channel=default", shadowOf(m).getNextStartedActivity().getDataString());
	}

	@Test
	public void equalVersionShowsNothing() throws Exception {
		// With versionCode 3, no dialog must appear. Waiting for AdPlatform first proves the check
		// has finished, so the null result is not just an early read.
		shadowOf(APP.getPackageManager()).getInternalMutablePackageInfo(APP.getPackageName()).versionCode = 3;
		load(US);
		Site.await(() -> prefs().contains("AdPlatform"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void usageReportSetsAppUsed() throws Exception {
		load(US);
		// The await itself is the assertion: it passes once the background usage report sets
		// App_Used.
		Site.await(() -> prefs().getBoolean("App_Used", false));
	}

	@Test
	public void usageReplyOtherThanZeroLeavesAppUsedFalse() throws Exception {
		prefs().edit().putBoolean("App_Used", true).commit();
		zentanorMain m = load(US);
		// Reset to false so only the direct AppUsageReporter runs below can set it: the empty
		// APP_CHANNEL run leaves it false, and the default channel run sets it.
		prefs().edit().putBoolean("App_Used", false).commit();
		Bundle meta = shadowOf(APP.getPackageManager()).getInternalMutablePackageInfo(APP.getPackageName()).applicationInfo.metaData;
		meta.putString("APP_CHANNEL", "");
		String url = "http://www.app-register.example/mobile/RegisterUser.php";
		new AppUsageReporter(m, url).run();
		assertFalse(prefs().getBoolean("App_Used", false));
		meta.putString("APP_CHANNEL", "default");
		new AppUsageReporter(m, url).run();
		assertTrue(prefs().getBoolean("App_Used", false));
	}

	@Test
	public void interstitialAskedWithAdPlatformOneAndStoredCatalogue() throws Exception {
		// The first load saves AdPlatform 1 but asks for no interstitial. Only the second open,
		// with that flag and a stored catalogue, requests one, and the list still shows its groups
		// after two seconds.
		load(US);
		Site.await(() -> prefs().getInt("AdPlatform", 0) == 1);
		assertEquals(0, InterstitialAd.requests);
		zentanorMain m = open(US);
		assertEquals(1, InterstitialAd.requests);
		Site.await(() -> !CatalogueParser.running);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, m.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void saveCategoryRewritesOnlyChangedGroupsAndDeleteCategory() {
		CategoryStore store = new CategoryStore(APP).open();
		store.saveCategory(group("A", "x", "y"));
		store.saveCategory(group("B", "z"));
		// Saving A with the same items in another order returns 0 and keeps the stored order x, y.
		assertEquals(0, store.saveCategory(group("A", "y", "x")));
		assertEquals("[x, y]", names(store, 0));
		// Closing and reopening shows the rows persist; a changed item list then replaces A's
		// items, also when it shrinks.
		store.close();
		store.open();
		store.saveCategory(group("A", "x", "w"));
		assertEquals("[x, w]", names(store, 0));
		store.saveCategory(group("A", "x"));
		assertEquals("[x]", names(store, 0));
		// Deleting A leaves only B. A null name empties the store, and an empty store returns null
		// rather than an empty list.
		store.deleteCategory("A");
		assertEquals("B", ((CatalogueGroup) store.getAllCategories().get(0)).getName());
		assertEquals(1, store.getAllCategories().size());
		store.deleteCategory(null);
		assertNull(store.getAllCategories());
	}

	/**
	 * Each item's link is a fixed prefix plus the item name.
	 */
	static CatalogueGroup group(String name, String... items) {
		CatalogueGroup g = new CatalogueGroup(name);
		for (String i : items)
			g.addItem(i, "http://www.ikea.com/" + i);
		return g;
	}

	/**
	 * Lists the first string of each item pair in group g, in stored order, for example "[x, y]".
	 */
	static String names(CategoryStore store, int g) {
		List<?> items = ((CatalogueGroup) store.getAllCategories().get(g)).getItems();
		return items.stream().map(p -> ((StringPair) p).getFirst()).toList().toString();
	}
}
