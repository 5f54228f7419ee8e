/*
 * Runnable that clears both of its loader's memory caches.
 */
package com.zentanor.utils;

final class CacheClearTask implements Runnable {
	final ImageLoader loader;

	CacheClearTask(ImageLoader imageLoader) {
		loader = imageLoader;
	}

	public final void run() {
		loader.clearCache();
	}
}
