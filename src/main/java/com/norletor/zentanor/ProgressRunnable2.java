package com.norletor.zentanor;

import android.view.Window;

final class ProgressRunnable2 implements Runnable {
    final zentanor activity;
    
    ProgressRunnable2(zentanor a) {
        activity = a;
    }
    
    public final void run() {
        activity.retryCount += 4;
        
        int progress = activity.retryCount * 100;
        activity.setSupportProgress(progress);
        
        if(activity.retryCount < 100)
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
