package com.google.ads;

import android.app.Activity;

/**
 * Stand-in for the AdMob SDK: an interstitial that never fills; each load is counted and
 * reported to the listener as NO_FILL.
 */
public class InterstitialAd implements Ad {
	/** Number of loadAd calls made so far. */
	public static int requests;

	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		requests++;
		// Fails at once, inside loadAd, every time; the AdMob SDK loads in the background and
		// calls back later.
		if (listener != null)
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}

	public boolean isReady() {
		// Never true, unlike the AdMob SDK once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
