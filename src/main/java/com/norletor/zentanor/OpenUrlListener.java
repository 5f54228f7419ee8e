/*
 * Dialog button handler that opens the activity's updateUrl with a view intent, then closes the
 * dialog.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlListener implements DialogInterface.OnClickListener
{
    final UpdateDialogRunnable owner;
    
    OpenUrlListener(final UpdateDialogRunnable updateDialogRunnable) {
        super();
        this.owner = updateDialogRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            // If the intent cannot be started, the exception is dropped and the dialog still
            // closes.
            this.owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.owner.activity.updateUrl)));
        }
        catch (Exception e) {}
        dialog.dismiss();
    }
}
