package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AdMob SDK: a banner view that shows nothing (0 x 0) and never fills.
 */
public class AdView extends View implements Ad {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always 0 x 0, where the AdMob banner takes its ad's size.
		setMeasuredDimension(0, 0);
	}

	/**
	 * Does nothing; the AdMob SDK's loadAd fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
