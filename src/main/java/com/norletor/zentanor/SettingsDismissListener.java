/*
 * Dialog button handler for the settings screen that only closes the dialog, whichever button was
 * pressed.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;

final class SettingsDismissListener implements DialogInterface.OnClickListener
{
    final ZentanorSettings owner;
    
    SettingsDismissListener(final ZentanorSettings zentanorSettings) {
        super();
        this.owner = zentanorSettings;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
