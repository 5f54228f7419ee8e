/*
 * Lets a background parser hand control back to zentanorMain: a message sent to this handler runs
 * refreshContent on the thread whose looper the handler was created on.
 */
package com.norletor.zentanor;

import android.os.Handler;
import android.os.Message;

public final class CatalogueHandler extends Handler {
    private zentanorMain activity;
    
    public CatalogueHandler(final zentanorMain a) {
        super();
        this.activity = a;
    }
    
    @Override
    public final void handleMessage(final Message msg) {
        // Every message, whatever it holds, triggers refreshContent on this handler's thread.
        this.activity.refreshContent();
    }
}
