/*
 * Drives the chooser's progress bar. Each run adds 4 to progressStep, shows it scaled by 100, and
 * reposts itself every 50 ms, opening the main view once the step reaches 100.
 */
package com.norletor.zentanor;

import android.view.Window;

final class ContinueRunnable implements Runnable {
    final zentanor activity;
    
    ContinueRunnable(zentanor a) {
        activity = a;
    }
    
    public final void run() {
        activity.progressStep += 4;
        
        int progress = activity.progressStep * 100;
        activity.setSupportProgress(progress);
        
        // Step 4 shows 400 and step 96 shows 9600; the 25th run, about 1.25 s in, reaches 100 and
        // ends the loop.
        if(activity.progressStep < 100)
        {
        	activity.handler.postDelayed(activity.continueRunnable, 50);
        }
        else
        {
        	activity.setSupportProgress(Window.PROGRESS_END);
        	activity.startMainView();
        }
    }
}
