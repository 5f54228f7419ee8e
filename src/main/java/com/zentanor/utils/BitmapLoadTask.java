/*
 * Loads one URL's bitmap in the background. It first reads a file in the cache directory named
 * after the URL's hash code, then falls back to HTTP. On the UI thread the bitmap is shown only if
 * the target ImageView still points to this task. It is then put in the loader's lruCache and,
 * when no file exists yet, written to disk as JPEG at quality 85.
 */
package com.zentanor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class BitmapLoadTask extends AsyncTask {
	String url;
	final ImageLoader loader;
	/**
	 * Weak, so a pending task does not keep the view reachable.
	 */
	private final WeakReference imageViewRef;

	public BitmapLoadTask(ImageLoader loader, ImageView imageView) {
		this.loader = loader;
		imageViewRef = new WeakReference(imageView);
	}

	protected final Object doInBackground(Object[] objs) {
		String[] urls = (String[]) objs;
		this.url = urls[0];
		String cacheKey = String.valueOf(url.hashCode());
		File file = new File(Utils.getCacheDirectory(loader.appContext), cacheKey);
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		if (bitmap == null) {
			bitmap = ImageLoader.downloadBitmap(urls[0]);
		}
		return bitmap;
	}

	protected final void onPostExecute(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewRef != null) {
			ImageView imageView = (ImageView) imageViewRef.get();
			BitmapLoadTask loadTask = ImageLoader.getBitmapTask(imageView);
			// A view reused for another URL holds a different task's DownloadDrawable, so a stale
			// result is dropped. A collected view gives a null task and also fails this check.
			if (this == loadTask && bitmap != null) {
				imageView.setImageBitmap(bitmap);
				String cacheKey = String.valueOf(url.hashCode());
				FileOutputStream fileOut = null;
				File file = new File(Utils.getCacheDirectory(loader.appContext), cacheKey);
				if (bitmap != null) {
					// Locked because ImageLoader reads and reorders lruCache under the same
					// monitor.
					synchronized (loader.lruCache) {
						loader.lruCache.put(url, bitmap);
					}
					// An existing file is kept, so a bitmap that came from disk is not written
					// again.
					if (!file.exists()) {
						try {
							fileOut = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOut);
						} catch (Exception exception) {
							exception.printStackTrace();
						} finally {
							try {
								if (fileOut != null)
									fileOut.close();
							} catch (Exception e){};
						}
					}
				}
			}
		}
	}
}
