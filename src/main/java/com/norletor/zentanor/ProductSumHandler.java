/*
 * Handler that, on any message, tells the ProductSumView it was built with to show its results.
 */
package com.norletor.zentanor;

import android.os.Handler;
import android.os.Message;

public final class ProductSumHandler extends Handler {

	private ProductSumView sumView;

	public ProductSumHandler(ProductSumView view) {
		sumView = view;
	}

	public final void handleMessage(Message message) {
		sumView.showResults();
	}
}
