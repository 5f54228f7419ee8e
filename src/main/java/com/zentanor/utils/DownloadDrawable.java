/*
 * Placeholder drawable that draws the loader's default bitmap and keeps a weak reference to the
 * BitmapLoadTask filling its ImageView, so ImageLoader can find the task from the view's drawable.
 */
package com.zentanor.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class DownloadDrawable extends BitmapDrawable {
	private final WeakReference taskRef;

	public DownloadDrawable(BitmapLoadTask task) {
		super(ImageLoader.defaultBitmap);
		taskRef = new WeakReference(task);
	}

	/**
	 * Null once the task has been garbage collected.
	 */
	public final BitmapLoadTask getTask() {
		return (BitmapLoadTask) taskRef.get();
	}

	public final void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public final int getOpacity() {
		return super.getOpacity();
	}

	public final void setAlpha(int alpha) {
		super.setAlpha(alpha);
	}

	public final void setColorFilter(ColorFilter colorfilter) {
		super.setColorFilter(colorfilter);
	}
}
