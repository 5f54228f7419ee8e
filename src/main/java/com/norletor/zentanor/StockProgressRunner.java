/*
 * Drives the stock screen's progress bar. Each run adds 2 to loadState, shows loadState × 100 and
 * posts the owner's loadingRunnable 50 ms later, until isLoaded is true and the bar is set to its
 * end.
 */
package com.norletor.zentanor;

import android.view.Window;

final class StockProgressRunner implements Runnable
{
    final ZentanorStockAvail owner;
    
    StockProgressRunner(final ZentanorStockAvail zentanorStockAvail) {
        super();
        this.owner = zentanorStockAvail;
    }
    
    @Override
    public final void run() {
        if (this.owner.isLoaded()) {
            this.owner.setSupportProgress(Window.PROGRESS_END);
        }
        else {
            this.owner.loadState += 2;
            final int progress = this.owner.loadState * 100;
            this.owner.setSupportProgress(progress);
            // Example: loadState 98 shows 9800. The next run reaches 100, shows 10000 and resets
            // to 0.
            if (this.owner.loadState < 100) {
                this.owner.handler.postDelayed(this.owner.loadingRunnable, 50L);
            }
            else {
                this.owner.loadState = 0;
                this.owner.handler.postDelayed(this.owner.loadingRunnable, 50L);
            }
        }
    }
}
