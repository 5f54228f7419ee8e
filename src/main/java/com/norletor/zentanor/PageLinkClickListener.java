/*
 * Each page link in a product summary gets one of these with its own index. A click starts a new
 * ProductSumView whose extras keep the same category and product name but use the link at that
 * index, so each page opens as another activity on the stack.
 */
package com.norletor.zentanor;

import android.content.Intent;
import android.view.View;

/**
 * Opens another ProductSumView for the clicked page link, carrying over the current category and name.
 */
final class PageLinkClickListener implements View.OnClickListener {
	final ProductSumView sumView;
	private final int position;

	PageLinkClickListener(ProductSumView sumView, int position) {
		this.sumView = sumView;
		this.position = position;
	}

	public final void onClick(View v) {
		final Intent intent = new Intent(sumView, ProductSumView.class);
		intent.putExtra("com.norletor.zentanor.category", sumView.category);
		intent.putExtra("com.norletor.zentanor.name", sumView.productName);
		// position must be a valid index into linkUrls, or this throws.
		intent.putExtra("com.norletor.zentanor.link", sumView.linkUrls[position]);
		sumView.startActivity(intent);
	}
}
