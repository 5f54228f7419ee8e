package com.google.ads;

/**
 * Stand-in for the AdMob SDK: an ad request; it carries nothing.
 */
public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only NO_FILL; the AdMob SDK's ErrorCode also has request, network and internal errors.
		 */
		NO_FILL
	}
}
