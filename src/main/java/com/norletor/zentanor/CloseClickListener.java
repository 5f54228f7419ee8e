/*
 * A dialog button handler that closes its dialog and then finishes the zentanor activity it was
 * built with, so the screen behind the dialog closes too.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;

/**
 * Listener if the operation in exit dialog is selected as Close
 */
final class CloseClickListener implements DialogInterface.OnClickListener {

    final zentanor activity;

    CloseClickListener(zentanor a) {
        activity = a;
    }

    /**
     * Interface method to handle the operation of Exit
     */
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        activity.finish();
    }
}
