package com.norletor.zentanor;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for parsing result; updates the view when parsing is done.
 */
public final class ResultHandler extends Handler {

	private SearchableActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param aActivity
	 *            The activity to be associated with
	 */
	public ResultHandler(SearchableActivity aActivity) {
		this.activity = aActivity;
	}

	/**
	 * The payload is ignored. Every message, including error results with total 0, triggers
	 * updateView.
	 */
	@Override
	public final void handleMessage(Message msg) {
		activity.updateView();
	}

}
