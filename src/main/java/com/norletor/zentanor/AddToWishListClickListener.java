/*
 * Bridges a button click to ProductDetailView.addToFavorites, reading the view's fields at click
 * time, so values loaded after the listener was set are the ones saved.
 */
package com.norletor.zentanor;

import android.view.View;

/**
 * On click, adds the product in the detail view to favorites using that view's current fields.
 */
final class AddToWishListClickListener implements View.OnClickListener {
	final ProductDetailView detailView;

	AddToWishListClickListener(ProductDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClick(View v) {
	
			ProductDetailView.addToFavorites(detailView, detailView.productPath, detailView.brand, detailView.productName,
					detailView.price, detailView.imageUrl);
	}

}
