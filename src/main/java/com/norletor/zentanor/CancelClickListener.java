/*
 * Handles the Cancel button of the disclaimer dialog that ContinueClickListener shows. It turns
 * the Continue button back on, closes the dialog and then finishes the activity, so choosing
 * Cancel still leaves the screen.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Listener if the operation in exit dialog is selected as Cancel
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	
    final ContinueClickListener parent;

    CancelClickListener(ContinueClickListener parent) {
        this.parent = parent;
    }

    /**
     * Interface method to handle the operation of Cancel
     */
    public final void onClick(DialogInterface di, int which) {
    	
        // Re-enable the Continue button before dismiss it
        Button continueBtn = (Button) parent.activity.findViewById(R.id.save);
        continueBtn.setEnabled(true);
        di.dismiss();
        parent.activity.finish();
    }
}
