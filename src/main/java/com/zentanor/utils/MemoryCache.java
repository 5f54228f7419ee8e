/*
 * Access-ordered map capped at six entries; each insert past six moves the least recently used
 * bitmap into ImageLoader's softCache as a SoftReference.
 */
package com.zentanor.utils;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class MemoryCache extends LinkedHashMap {
	final ImageLoader imageLoader;

	MemoryCache(ImageLoader imageLoader) {
		super(3, 0.75F, true);
		this.imageLoader = imageLoader;
	}

	protected final boolean removeEldestEntry(Map.Entry entry) {
		if (size() > 6) {
			ImageLoader.softCache.put(entry.getKey(), new SoftReference(entry.getValue()));
			return true;
		} else {
			return false;
		}
	}
}
