package com.google.ads;

/**
 * Stand-in for the AdMob SDK: the banner size the app asks for.
 */
public enum AdSize {
	/**
	 * Only SMART_BANNER; the AdMob SDK also defines BANNER and other sizes.
	 */
	SMART_BANNER
}
