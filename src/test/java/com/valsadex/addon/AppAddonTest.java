/*
 * Opens the add-on list screen AppAddonView under Robolectric and waits for the promotions it
 * loads in the background to join the built-in entries in addons. It then checks the rows, the tap
 * and menu intents, the promotion language, the thread that adds entries and the fallback when
 * Site is down. Results reach the list through the main looper, so every wait ends by draining it.
 */
package com.valsadex.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletor.zentanor.R;
import com.norletor.zentanor.Site;
import com.norletor.zentanor.ZentanorSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppAddonTest {
	/**
	 * Runs before each test, so Site is up again even after a test that takes it down.
	 */
	@Before
	public void siteUp() throws Exception {
		Site.up();
	}

	/**
	 * Waits through Site.await until done holds, then idles the main looper so anything posted
	 * there, such as an adapter notice, has run before views are read.
	 */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		Site.await(done);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i as the list's adapter builds it. */
	static android.view.View row(ListView lv, int i) {
		// With no convertView the adapter inflates a fresh row from its current data, whether or
		// not the ListView has laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String title(ListView lv, int i) {
		return ((TextView) row(lv, i).findViewById(R.id.addonName)).getText().toString();
	}

	static AppAddonView open() {
		return Robolectric.buildActivity(AppAddonView.class).setup().get();
	}

	@Test
	public void builtInsThenPromotionsWithIconsTapAndMenu() throws Exception {
		AppAddonView a = open();
		ListView lv = a.getListView();
		assertEquals("Smart Uninstaller", a.addons.get(0).getTitle());
		assertEquals("Soft Data Cable", a.addons.get(2).getTitle());
		// The three built-ins are there at once; the wait also needs both promoted entries and
		// their null icon URLs before row 4's icon width is read.
		await(() -> a.addons.size() == 5 && a.addons.get(3).getIconUrl() == null && a.addons.get(4).getIconUrl() == null);
		assertEquals("Pandaah", title(lv, 1));
		assertEquals("Room Planner", title(lv, 3));
		assertEquals("Tape Measure", title(lv, 4));
		assertEquals(72, ((BitmapDrawable) ((ImageView) row(lv, 4).findViewById(R.id.addonIcon)).getDrawable()).getBitmap().getWidth());

		// Row 3 is the first promotion; tapping it opens the store page by ACTION_VIEW, with the
		// package in the URL.
		shadowOf(lv).performItemClick(3);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.example.roomplanner", store.getDataString());

		shadowOf(a).clickMenuItem(1);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@addons.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadowOf(a).clickMenuItem(2);
		assertEquals(ZentanorSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With checkActivities on, Robolectric throws when no activity resolves an intent, so the
		// next mail item must fall back to the unsupportFunc toast.
		shadowOf(a.getApplication()).checkActivities(true); // no mail app
		shadowOf(a).clickMenuItem(1);
		assertEquals(a.getString(R.string.unsupportFunc), ShadowToast.getTextOfLatestToast());
	}

	/** Chinese devices get the "cn" promotions, every other language the "en" ones. */
	@Test
	public void promotionLanguage() throws Exception {
		// setQualifiers affects activities built afterwards: zh gives one promotion after the
		// three built-ins, fr falls back to the two English ones.
		RuntimeEnvironment.setQualifiers("zh");
		AppAddonView cn = open();
		await(() -> cn.addons.size() == 4);
		assertEquals("房间规划", cn.addons.get(3).getTitle());
		RuntimeEnvironment.setQualifiers("fr");
		AppAddonView fr = open();
		await(() -> fr.addons.size() == 5);
		assertEquals("Room Planner", fr.addons.get(3).getTitle());
	}

	/** Each promotion reaches the adapter's list on the main thread, not on the loader's. */
	@Test
	public void promotionsAreAddedOnTheMainThread() throws Exception {
		ActivityController<AppAddonView> c = Robolectric.buildActivity(AppAddonView.class);
		List<Thread> adders = Collections.synchronizedList(new ArrayList<Thread>());
		// Swapped in after construction but before setup(), so adds from onCreate on go through
		// the override and record their thread.
		c.get().addons = new ArrayList<AddonItem>() {
			@Override
			public boolean add(AddonItem item) {
				adders.add(Thread.currentThread());
				return super.add(item);
			}
		};
		AppAddonView a = c.setup().get();
		await(() -> a.addons.size() == 5);
		for (Thread t : adders)
			assertEquals(Looper.getMainLooper().getThread(), t);
	}

	/** With the promotion server unreachable, the built-in entries still show. */
	@Test
	public void unreachablePromotionServerLeavesBuiltIns() throws Exception {
		Site.down();
		try {
			AppAddonView a = open();
			// No condition marks a failed load, so a fixed 500 ms lets the loader fail before the
			// looper is drained.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3, a.getListView().getAdapter().getCount());
			assertEquals("Pandaah", title(a.getListView(), 1));
		} finally {
			// Restored in finally, so a failed assertion still leaves Site up for later tests.
			Site.up();
		}
	}
}
