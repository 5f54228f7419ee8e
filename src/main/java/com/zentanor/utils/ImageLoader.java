/*
 * Loads bitmaps into ImageViews through two memory tiers, a disk file and HTTP. display cancels a
 * view's pending task for a different URL, then tries the access-ordered lruCache and the shared
 * softCache of evicted entries. Only on a miss does it put a DownloadDrawable in the view and
 * start a BitmapLoadTask. The view's drawable links view and task, letting both display and the
 * task detect stale loads. Each display call pushes a clear of both memory caches to ten seconds
 * after the latest call.
 */
package com.zentanor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.norletor.zentanor.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public final class ImageLoader {
	/**
	 * Static and shared by all loaders; each constructor overwrites it, so the last loader built
	 * decides the placeholder.
	 */
	static Bitmap defaultBitmap;
	/**
	 * Shared by all loaders; holds soft references to entries pushed out of any loader's lruCache.
	 */
	static final ConcurrentHashMap softCache = new ConcurrentHashMap(3);
	Context appContext;
	final HashMap lruCache;
	private final Handler handler;
	private final Runnable clearCacheTask;

	public ImageLoader(Context context, int bmpType) {
		lruCache = new MemoryCache(this);
		handler = new Handler();
		clearCacheTask = new CacheClearTask(this);
		appContext = context.getApplicationContext();
		// bmpType 0 and 1 pick specific logos; any other value picks the enlarged one.
		if (bmpType == 0)
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ikealogo);
		else if (bmpType == 1)
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ikealogodetail);
		else
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ikealogoenlarge);
	}

	static BitmapLoadTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadDrawable)
				return ((DownloadDrawable) drawable).getTask();
		}
		return null;
	}

	private Bitmap getCachedBitmap(String url) {
		synchronized (lruCache) {
			Bitmap bitmap = (Bitmap) lruCache.get(url);
			if (bitmap != null) {
				// Re-inserting makes the hit the most recent entry.
				lruCache.remove(url);
				lruCache.put(url, bitmap);
				return bitmap;
			}
		}
		// A soft-cache hit is returned as is and not moved back into lruCache.
		SoftReference softRef = (SoftReference) softCache.get(url);
		if (softRef != null) {
			Bitmap bitmap = (Bitmap) softRef.get();
			if (bitmap != null)
				return bitmap;
			// SoftReference has been Garbage Collected
			softCache.remove(url);
		}
		return null;
	}

	public final void clearCache() {
		lruCache.clear();
		softCache.clear();
	}

	/**
	 * Returns null for a non-200 status, a missing entity, undecodable data or any exception; an
	 * exception also aborts the request.
	 */
	static Bitmap downloadBitmap(String url) {
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					InputStream inputStream = null;
					try {
						inputStream = httpEntity.getContent();
						return BitmapFactory.decodeStream(inputStream);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						httpEntity.consumeContent();
					}
				}
			}
		} catch (Exception e) {
			httpGet.abort();
		}
		return null;
	}

	public final void display(String url, ImageView imageView) {
		handler.removeCallbacks(clearCacheTask); // Cancel the pending cache clear
		handler.postDelayed(clearCacheTask, 10000L); // Clear the caches in 10s
		BitmapLoadTask loadTask = getBitmapTask(imageView);
		boolean doLoad;
		if (loadTask != null) {
			String targetURL = loadTask.url;
			// A task already loading the same URL is left running, and nothing else is done.
			if ((targetURL == null) || (!targetURL.equals(url))) {
				loadTask.cancel(true);
				doLoad = true;
			} else
				doLoad = false;
		} else {
			doLoad = true;
		}
		if (doLoad) {
			Bitmap bitmap = getCachedBitmap(url);
			if (bitmap == null) {
				loadTask = new BitmapLoadTask(this, imageView);
				// The placeholder goes in before execute, so the task's onPostExecute finds itself
				// as the view's task.
				imageView.setImageDrawable(new DownloadDrawable(loadTask));
				loadTask.execute(new String[] { url });
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
