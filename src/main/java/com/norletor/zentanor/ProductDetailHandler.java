/*
 * Carries ProductParser's finish signal to the main thread: the parser thread sends a message, and
 * handleMessage calls refreshViews on the ProductDetailView passed in.
 */
package com.norletor.zentanor;

import android.os.Handler;
import android.os.Message;

//This is the callback thing
//这玩意儿是在解析完成之后由解析线程调用的
public final class ProductDetailHandler extends Handler {
	private ProductDetailView view=null;

	public ProductDetailHandler(ProductDetailView view) {
        this.view=view;
    }

    @Override
    public void handleMessage(Message msg) {
    	// The message contents are ignored. Every parser message, success or error, triggers a
    	// full refresh.
    	view.refreshViews();
    }
}
