/*
 * Checks ImageLoader against a local image site. display first puts a DownloadDrawable wrapping
 * defaultBitmap on the view; a background task then fetches the image, writes it to a cache file
 * named by the URL's hashCode and keeps it in the memory LRU. Later displays of that URL reuse the
 * same bitmap. One test runs the tasks by hand to follow stale loads, eviction to the static
 * softCache and the timed flush; softCache outlives loaders, so it is cleared before each test.
 */
package com.zentanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 17: ImageLoader's placeholder, download, memory and disk caches. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private Activity activity;
	private ImageLoader loader;

	/** A product image of the replacement site, size n: 50 << (n - 1) pixels. */
	static String url(int product, int size) {
		// Appends the product digit to 1000000, so product 3 gives 10000003; size 1 is 50 pixels
		// and size 2 is 100, as asserted below.
		return "http://www.ikea.com/images/products/1000000" + product + "-1_S" + size + ".png";
	}

	static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Before
	public void before() throws Exception {
		// The server stays up across tests; a BindException means an earlier test already holds
		// its port.
		try {
			stubsite.SiteServer.start(Paths.get("stubs/stubsite/site-data.txt"));
		} catch (BindException alreadyRunning) {
		}
		ImageLoader.softCache.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		loader = new ImageLoader(activity, 0);
	}

	private void awaitDownload(ImageView v) throws Exception {
		// Up to 500 rounds of 20 ms, about 10 s, draining the main looper each round; on timeout
		// it simply returns and the assertions fail.
		for (int i = 0; i < 500 && v.getDrawable() instanceof DownloadDrawable; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void placeholderThenDownloadCachedInMemoryAndOnDisk() throws Exception {
		ImageView view = new ImageView(activity);
		loader.display(url(1, 1), view);
		assertTrue(view.getDrawable() instanceof DownloadDrawable);
		assertSame(ImageLoader.defaultBitmap, shown(view));
		awaitDownload(view);
		assertEquals(50, shown(view).getWidth());
		assertTrue(new File(Utils.getCacheDirectory(activity), String.valueOf(url(1, 1).hashCode())).exists());

		ImageView other = new ImageView(activity);
		loader.display(url(1, 1), other);
		// A second view of the same URL gets the very bitmap held in memory.
		assertSame(shown(view), shown(other));

		loader.display(url(2, 2), view);
		awaitDownload(view);
		assertEquals(100, shown(view).getWidth());
	}

	/** The disk copy, named by the URL's hash, is read before the network (this URL is not on the site). */
	@Test
	public void diskCopyComesFirst() throws Exception {
		String url = "http://www.ikea.com/images/none.png";
		try (FileOutputStream out = new FileOutputStream(new File(Utils.getCacheDirectory(activity), String.valueOf(url.hashCode())))) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView view = new ImageView(activity);
		loader.display(url, view);
		awaitDownload(view);
		assertEquals(30, shown(view).getWidth());
	}

	/**
	 * A view given another URL before its first load is shown drops that result; memory keeps the six
	 * images used last, older ones go to the shared soft cache, and both are emptied 10 s after the last display.
	 */
	@Test
	public void staleLoadsDroppedAndCacheOrder() throws Exception {
		List<Runnable> background = new ArrayList<>();
		// Each task is queued instead of run, so the test picks when a background load runs;
		// results still arrive only when the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ImageView view = new ImageView(activity);
		loader.display(url(1, 1), view);
		background.remove(0).run();
		// The first task has run, but its result is undelivered when the view is retargeted; after
		// the drain neither the view nor the LRU holds url(1, 1).
		loader.display(url(2, 1), view);
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(url(2, 1)), new ArrayList<>(loader.lruCache.keySet()));
		assertSame(loader.lruCache.get(url(2, 1)), shown(view));

		List<ImageView> views = new ArrayList<>(); // held: a task drops its result once its view is collected
		// Trace: [2] grows to [2,3,4,5,6,7]; 2 is a memory hit and moves to the end; 8 makes seven
		// entries, so the eldest, 3, moves to softCache.
		for (int p : new int[] {3, 4, 5, 6, 7, 2, 8}) {
			views.add(new ImageView(activity));
			loader.display(url(p, 1), views.get(views.size() - 1));
			// A memory hit queues no task, so p = 2 has none to run.
			if (!background.isEmpty())
				background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList(url(4, 1), url(5, 1), url(6, 1), url(7, 1), url(2, 1), url(8, 1)), new ArrayList<>(loader.lruCache.keySet()));
		assertEquals(1, ImageLoader.softCache.size());
		ImageView fromSoft = new ImageView(activity);
		loader.display(url(3, 1), fromSoft);
		// No task was queued: url(3, 1) came straight from softCache.
		assertTrue(background.isEmpty());
		assertEquals(50, shown(fromSoft).getWidth());

		// Ten seconds after the last display the flush has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(loader.lruCache.isEmpty() && ImageLoader.softCache.isEmpty());
	}
}
