/*
 * Dialog button handler that closes the dialog it is attached to and does nothing else, whichever
 * button was pressed.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    final UpdateDialogRunnable owner;
    
    DismissListener(final UpdateDialogRunnable updateDialogRunnable) {
        super();
        this.owner = updateDialogRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
