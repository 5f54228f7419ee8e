/*
 * Created with the default constructor, so it runs on the looper of the thread that made it. For
 * every message, whatever its content, it calls refreshView on the stock screen.
 */
package com.norletor.zentanor;

import android.os.Handler;
import android.os.Message;

/**
 * Handler used to inform back the main UI thread with the page view refresh operation
 */
public final class StockAvailHandler extends Handler {

	private ZentanorStockAvail activity;
	
	public StockAvailHandler(ZentanorStockAvail activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		activity.refreshView();
	}
}
