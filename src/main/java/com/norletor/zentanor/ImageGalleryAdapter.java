/*
 * Feeds a gallery with one image view per product image link, copied from the activity's items
 * when the adapter is built. Each view is reused when the gallery offers one, filled by the
 * activity's asynchronous loader, and given a fixed size and the themed gallery item background.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * Adapter supplying product images to a gallery.
 */
public final class ImageGalleryAdapter extends BaseAdapter {

	final SearchableActivity activity;

	private Context context;

	private int backgroundResId;

	private String[] imageUrls;

	public ImageGalleryAdapter(SearchableActivity aActivity, Context aContext) {
		this.activity = aActivity;
		this.context = aContext;

		TypedArray typedArray = activity.obtainStyledAttributes(StyleableIds.styleAttrs);
		// Index 0 matches the single entry of styleAttrs; recycle must follow so the TypedArray is
		// returned to the system.
		backgroundResId = typedArray.getResourceId(0, 0);
		typedArray.recycle();

		// The links are snapshotted here, so getCount stays fixed even if activity.items changes
		// later.
		imageUrls = new String[activity.items.size()];
		int index = 0;
		for (ProductInfo info : (List<ProductInfo>) activity.items) {
			imageUrls[index] = info.getImageLink();
			index++;
		}
	}

	@Override
	public final int getCount() {
		return imageUrls.length;
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		if (convertView == null) {
			imageView = new ImageView(context);
		} else {
			imageView = (ImageView) convertView;
		}

		activity.asyncLoader.display(imageUrls[position], imageView);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// The sizes are in dp: at a density of 1.5 this gives 300 by 240 pixels, truncated by the
		// int cast.
		imageView.setLayoutParams(new Gallery.LayoutParams((int) (200 * activity.density), (int) (160 * activity.density)));
		imageView.setBackgroundResource(backgroundResId);

		return imageView;
	}
}
