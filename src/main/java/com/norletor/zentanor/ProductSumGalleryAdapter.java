/*
 * Feeds a Gallery with one image per product. The constructor takes a snapshot of each product's
 * image link and of the theme background once. getView then reuses or creates an ImageView, asks
 * the shared imageLoader to show the link at that position, and sizes the view by screen density.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Iterator;

/**
 * Gallery adapter over the image links of sumView.products, shown through sumView.imageLoader.
 */
public final class ProductSumGalleryAdapter extends BaseAdapter {
	final ProductSumView sumView;
	private Context context;
	private int backgroundRes;
	private String[] imageUrls;

	public ProductSumGalleryAdapter(ProductSumView sumView, Context context) {
		this.sumView = sumView;
		this.context = context;
		// The first styled attribute gives the item background; 0 if the theme does not define it.
		// The TypedArray must be recycled after reading.
		final TypedArray styledAttrs = sumView.obtainStyledAttributes(StyleableIds.styleAttrs);
		backgroundRes = styledAttrs.getResourceId(0, 0);
		styledAttrs.recycle();
		// Links are copied once here, so later changes to products do not change getCount.
		imageUrls = new String[sumView.products.size()];
		// index follows iteration order, so gallery position n shows the image of the nth product
		// in products.
		int index = 0;
		Iterator iterator = sumView.products.iterator();
		while (iterator.hasNext()) {
			ProductInfo productInfo = (ProductInfo) iterator.next();
			imageUrls[index] = productInfo.getImageLink();
			index++;
		}

	}

	public final int getCount() {
		return imageUrls.length;
	}

	/**
	 * No product object is returned: item and id are both just the position, so the position is
	 * the only link back to products.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is assumed to be an ImageView made by this adapter.
		if (convertView == null)
			imageView = new ImageView(context);
		else
			imageView = (ImageView) convertView;

		// Scale type, layout params and background are applied on every call, so recycled views
		// get them again too.
		sumView.imageLoader.display(imageUrls[position], imageView);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The size is in dp scaled to pixels: at density 1.5 an item is 300 x 285 px.
		imageView.setLayoutParams(new Gallery.LayoutParams((int) (200F * sumView.density),
				(int) (190F * sumView.density)));
		imageView.setBackgroundResource(backgroundRes);
		return imageView;
	}
}
