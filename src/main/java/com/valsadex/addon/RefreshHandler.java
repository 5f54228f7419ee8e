/*
 * Runs on the looper of the thread that created it and answers every message, whatever its data,
 * by calling loadIcons.
 */
package com.valsadex.addon;

import android.os.Handler;
import android.os.Message;

public final class RefreshHandler extends Handler
{
        private AppAddonView activity = null;
      
        public RefreshHandler(AppAddonView activity) {
           this.activity = activity;
        }
 @Override
        public final void handleMessage (Message msg){
        	activity.loadIcons();
       }
}
