/*
 * Self-repeating progress tick that sets the view's progress to the end once the view reports
 * ready; otherwise it advances the view's shared step and reposts the view's loader task after 50
 * ms.
 */
package com.norletor.zentanor;

import android.view.Window;

final class ProgressTicker implements Runnable {
	final ProductSumView sumView;

	ProgressTicker(ProductSumView sumView) {
		this.sumView = sumView;
	}

	public final void run() {
		if (sumView.isReady()) {
			sumView.setSupportProgress(Window.PROGRESS_END);
			return;
		}

		sumView.progressStep += 2;
		// Steps 2 to 100 scale to 200 to 10000, the window progress range.
		final int progress = sumView.progressStep * 100;
		sumView.setSupportProgress(progress);
		if (sumView.progressStep < 100)
			sumView.handler.postDelayed(sumView.loaderTask, 50L);
		else {
			sumView.progressStep = 0;
			sumView.handler.postDelayed(sumView.loaderTask, 50L);
		}
	}
}
