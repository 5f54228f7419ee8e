package com.norletor.zentanor;

import android.view.View;

/**
 * On click, adds the product in the detail view to favorites using that view's current fields.
 */
final class ProductDetailClickListener implements View.OnClickListener {
	final ProductDetailView detailView;

	ProductDetailClickListener(ProductDetailView progressWindow1) {
		this.detailView = progressWindow1;
	}

	@Override
	public void onClick(View v) {
	
			ProductDetailView.addToFavorites(detailView, detailView.productPath, detailView.brand, detailView.productName,
					detailView.description, detailView.imageUrl);
	}

}
