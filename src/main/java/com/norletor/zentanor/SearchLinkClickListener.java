package com.norletor.zentanor;

import android.content.Intent;
import android.view.View;

final class SearchLinkClickListener implements View.OnClickListener {

	final SearchableActivity activity;

	private final int position;

	SearchLinkClickListener(SearchableActivity aActivity, int aPosition) {
		this.activity = aActivity;
		this.position = aPosition;
	}

	/**
	 * Restarts the search with the same keyword and the link at position, which must index
	 * linkUrls. The current activity is finished.
	 */
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setClass(activity.getApplication(),
				SearchableActivity.class);

		intent.putExtra("com.norletor.zentanor.searchKeyword",
				activity.query);
		intent.putExtra("com.norletor.zentanor.searchLink", activity.linkUrls[position]);

		activity.startActivity(intent);
		activity.finish();
	}
}
