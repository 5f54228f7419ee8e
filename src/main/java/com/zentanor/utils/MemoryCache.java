package com.zentanor.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered map, so iteration starts at the least recently used entry.
 */
final class MemoryCache extends LinkedHashMap {
	final ImageLoader imageLoader;

	MemoryCache(ImageLoader largeImageLoader) {
		super(3, 0.75F, true);
		imageLoader = largeImageLoader;
	}

	protected final boolean removeEldestEntry(Map.Entry entry) {
		// Keeps at most 6 strong entries. The 7th insert demotes the least recently used bitmap to
		// the soft cache instead of dropping it.
		if (size() > 6) {
			ImageLoader.softCache.put((String) entry.getKey(),
					new SoftReference((Bitmap) entry.getValue()));
			return true;
		} else {
			return false;
		}
	}
}
