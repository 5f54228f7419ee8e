/*
 * Runs on the thread it was created on and acts on the zentanorMain activity by message code.
 */
package com.norletor.zentanor;

import android.os.Handler;
import android.os.Message;

/**
 * Handler used to show the ad or reset the pending exit on the main UI thread
 */
final class MainHandler extends Handler {

	final zentanorMain activity;
	
	MainHandler(zentanorMain a)
	{
		activity = a;
	}
	
	@Override
	public final void handleMessage(Message msg) {		
		// Code 1 shows the interstitial only if it exists and is ready, then drops every pending
		// code-0 message. Code 2 resets the pending exit and falls through to default, which does
		// nothing. Every other code is ignored.
		switch(msg.what)
		{
		case 1:
			// Show the interstitial ad when it is loaded
			if(activity.interstitialAd != null)
				if(activity.interstitialAd.isReady())
					activity.interstitialAd.show();
			removeMessages(0);
			break;
		case 2: 
			activity.resetExitPending();
		default: 
			break;
		}		
	}
}
