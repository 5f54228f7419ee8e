/*
 * Animates the owner's progress bar. Each run adds 2 to loadState, shows loadState × 100 and posts
 * the owner's loadingRunnable 50 ms later. This repeats until isLoaded is true, when the bar is
 * set to its end value.
 */
package com.norletor.zentanor;

import android.view.Window;

final class ProductProgressRunner implements Runnable
{
    final ProductDetailView owner;
    
    ProductProgressRunner(final ProductDetailView owner) {
        this.owner = owner;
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
            if (this.owner.loadState < 100) {
                this.owner.handler.postDelayed(this.owner.loadingRunnable, 50L);
            }
            else {
                // The count wraps to 0 after reaching 100 (10000 shown), so one sweep takes 50
                // runs, or about 2.5 s.
                this.owner.loadState = 0;
                this.owner.handler.postDelayed(this.owner.loadingRunnable, 50L);
            }
        }
    }
}
