/*
 * A dialog button handler used as Exit in the no-network dialog. It closes the dialog and finishes
 * the activity it reaches through the ContinueClickListener it was given.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;

/**
 * Listener if the operation in exit dialog is selected as Exit
 */
final class ExitClickListener implements DialogInterface.OnClickListener {

    final ContinueClickListener parent;

    ExitClickListener(ContinueClickListener parent) {
        this.parent = parent;
    }

    /**
     * Interface method to handle the operation of Exit
     */
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        parent.activity.finish();
    }
}
