package com.norletor.zentanor;

/**
 * Drives the activity's progress bar until sumView reports ready. It reposts every 50 ms and
 * cycles instead of stopping.
 */
final class ProgressTicker implements Runnable {
	final ProductSumView sumView;

	ProgressTicker(ProductSumView sumView) {
		this.sumView = sumView;
	}

	public final void run() {
		// 10000 is the full-scale value of the window progress bar, so ready shows it complete.
		if (sumView.isReady()) {
			sumView.setSupportProgress(10000);
			return;
		}

		// Steps of 2 scaled by 100: after 49 ticks the count is 98 and the bar is at 9800. At 100
		// it reads 10000, then starts again from 0.
		sumView.pendingCount += 2;
		final int v = sumView.pendingCount * 100;
		sumView.setSupportProgress(v);
		if (sumView.pendingCount < 100)
			sumView.handler.postDelayed(sumView.loaderTask, 50L);
		else {
			sumView.pendingCount = 0;
			sumView.handler.postDelayed(sumView.loaderTask, 50L);
		}
	}
}
