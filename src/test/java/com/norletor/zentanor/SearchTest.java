/*
 * Robolectric tests of the search screen, reusing ProductListTest's helpers and its search shadow.
 * A test taps a screen's search item, then acts as the system by opening the intent that
 * SearchUi.submit builds for a query, and Site.await lets the search task fill the screen. The
 * results, page links, suggestion provider and menu items are then checked against the stub site's
 * data.
 */
package com.norletor.zentanor;

import static com.norletor.zentanor.ProductListTest.SITE;
import static com.norletor.zentanor.ProductListTest.awaitImage;
import static com.norletor.zentanor.ProductListTest.favorites;
import static com.norletor.zentanor.ProductListTest.menu;
import static com.norletor.zentanor.ProductListTest.next;
import static com.norletor.zentanor.ProductListTest.open;
import static com.norletor.zentanor.ProductListTest.searchWishListSettings;
import static com.norletor.zentanor.ProductListTest.shared;
import static com.norletor.zentanor.ProductListTest.started;
import static com.norletor.zentanor.ProductListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.ads.AdView;
import com.norletor.zentanor.ProductListTest.SearchUi;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 8: search from a screen's search item, results, pages, suggestions and menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchUi.class)
public class SearchTest {
	@Before
	public void before() throws Exception {
		// Same reset as the list tests, since both suites share the static state of the app's
		// classes.
		ProductListTest.phone();
	}

	static SearchableActivity search(String query) throws Exception {
		// open() checks that the manifest's default searchable entry leads to SearchableActivity,
		// and isReady waits for the result page to be parsed.
		SearchableActivity search = open(SearchUi.submit(query), SearchableActivity.class);
		Site.await(search::isReady);
		return search;
	}

	@Test
	public void searchItemFindsProductsWithPagesAndSuggestions() throws Exception {
		ProductSumView list = ProductListTest.list(SITE + "catalog/categories/11/");
		menu(list, 2004);
		assertEquals(list.getComponentName(), SearchUi.from);
		SearchableActivity search = search("white");
		assertEquals(SITE + "search/?query=white", search.searchUrl);
		// The count covers all pages: 3 results on page 1 and 2 on page 2 make 5, and page 2
		// repeats the same title.
		assertEquals("(Search products) - 5 results for\"white\"", search.getSupportActionBar().getTitle());
		Gallery gallery = (Gallery) search.findViewById(R.id.ProductCategory);
		assertEquals(3, gallery.getCount());
		awaitImage(gallery.getChildAt(0));
		assertEquals(Arrays.asList("BILLY", "Bookcase", "$49.99", "Bookcase, white", "Bookcase, white"),
				texts(search.findViewById(R.id.productDetailLayout)));
		assertTrue(((ViewGroup) search.findViewById(R.id.adView2Layout)).getChildAt(0) instanceof AdView);

		ViewGroup pages = (ViewGroup) search.findViewById(R.id.morePagesLayout);
		assertEquals(Arrays.asList("1", "2"), texts(pages));
		assertFalse(pages.getChildAt(1).hasOnClickListeners());
		// A page link finishes this screen and starts a new one, so pages replace each other
		// instead of piling up.
		pages.getChildAt(2).performClick();
		assertTrue(search.isFinishing());
		SearchableActivity page2 = next(search, SearchableActivity.class);
		Site.await(page2::isReady);
		// The page number is appended to the existing query URL as &page=2.
		assertEquals(SITE + "search/?query=white&page=2", page2.searchUrl);
		assertEquals(2, ((Gallery) page2.findViewById(R.id.ProductCategory)).getCount());
		assertEquals("MALM", texts(page2.findViewById(R.id.productDetailLayout)).get(0));
		assertEquals("(Search products) - 5 results for\"white\"", page2.getSupportActionBar().getTitle());

		// Queried as the search box would query it: the typed prefix whi is the first selection
		// argument, and the query white submitted above comes back as the suggestion.
		Cursor suggestions = search.getContentResolver().query(
				Uri.parse("content://com.norletor.zentanor.SearchSuggestionsProvider/search_suggest_query"), null, " ?", new String[] {"whi"}, null);
		assertTrue(suggestions.moveToFirst());
		assertEquals("white", suggestions.getString(suggestions.getColumnIndex("suggest_text_1")));
		suggestions.close();
	}

	@Test
	public void searchMenuAndNoMatch() throws Exception {
		SearchableActivity search = search("billy");
		// billy matches a single product, so the gallery holds one item.
		assertEquals(1, ((Gallery) search.findViewById(R.id.ProductCategory)).getCount());
		menu(search, 2001);
		assertEquals("/us/en/catalog/products/10000001/", shadowOf(search).getNextStartedActivity().getStringExtra("com.norletor.zentanor.prodLink"));
		menu(search, 2002);
		assertEquals("\"BILLY Bookcase\" was added to your wish list.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites(search, "/us/en/catalog/products/10000001/"));
		// The new wish list row carries the price taken from the search result.
		ListView wish = Robolectric.buildActivity(WishListView.class).setup().get().getListView();
		assertEquals("$49.99", WishListTest.row(wish, 0, R.id.favItem_price));
		menu(search, 2011);
		// shared() reads the stored intent each time, so both calls see the same share.
		assertEquals("BILLY Bookcase", shared().getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Bookcase, white\nShared from Zentanor", shared().getStringExtra(Intent.EXTRA_TEXT));
		menu(search, 2006);
		assertEquals("com.valsadex.addon.AppAddonView", started(search));
		searchWishListSettings(search, 2004, 2005, 2007);

		// A query without matches shows the same empty notice as an empty category.
		assertEquals(Arrays.asList("No products found."), texts(search("zzz").findViewById(R.id.prodsumView)));
	}

	/** An anchor without href in a result leaves the result's link; a page node without links gives no page links. */
	@Test
	public void resultAnchorWithoutHrefAndPagesWithoutLinks() throws Exception {
		SearchableActivity search = search("billy");
		// Emptying the items and the page row first means the assertions see only what this run of
		// the task adds.
		search.items.clear();
		((ViewGroup) search.findViewById(R.id.morePagesLayout)).removeAllViews();
		search.searchUrl = Site.page("<div class=\"productPadding\"><a href=\"/p/1/\"><img src=\"/i/1.png\" alt=\"A\"/></a><a name=\"top\">"
				+ "</a><span>B</span><span>N</span></div><div class=\"pagination\"><span>1</span></div>");
		// The task runs on the test thread and hands its results to the screen through the
		// handler, so the looper is idled before they are read.
		new SearchResultTask(new ResultHandler(search), search).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/p/1/", ((ProductInfo) search.items.get(0)).getLink());
		assertEquals(Arrays.asList(""), texts(search.findViewById(R.id.morePagesLayout)));
	}
}
