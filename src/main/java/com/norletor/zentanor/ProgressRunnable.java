/*
 * Animates the activity's progress bar in a loop: each run advances progressStep and reposts
 * refreshTask after 50 ms, until isReady() reports true.
 */
package com.norletor.zentanor;

import android.view.Window;

/**
 * Runnable that advances the activity's progress indicator.
 */
final class ProgressRunnable implements Runnable {

	final SearchableActivity activity;

	ProgressRunnable(SearchableActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.isReady()) {
			activity.setSupportProgress(Window.PROGRESS_END);
		} else {
			activity.progressStep += 2;
			// Steps of 2 give 200, 400 and so on up to 10000 at step 100, the value of
			// Window.PROGRESS_END; the step then restarts at 0.
			int progress = activity.progressStep * 100;
			activity.setSupportProgress(progress);
			if (activity.progressStep < 100) {
				activity.handler.postDelayed(activity.refreshTask, 50);
			} else {
				activity.progressStep = 0;
				activity.handler.postDelayed(activity.refreshTask, 50);
			}
		}
	}
}
