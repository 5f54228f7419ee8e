/*
 * Handles the Agree button of the disclaimer. It saves the preferences first, then starts
 * zentanorMain with the chosen country, language and link as extras, and finally finishes the
 * selection activity.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Listener if the operation in exit dialog is selected as Proceed
 */
final class ProceedClickListener implements DialogInterface.OnClickListener {

    final ContinueClickListener parent;

    ProceedClickListener(ContinueClickListener parent) {
        this.parent = parent;
    }

    /**
     * Interface method to handle the operation of Proceed
     */
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        
        // Store the new option of country to sharedPreference
        parent.activity.savePrefs();
        
		Intent intent = new Intent();
		intent.setClass(parent.activity, zentanorMain.class);
		// zentanorMain must read these exact key strings. The link already carries any department
		// suffix that ContinueClickListener added.
		intent.putExtra("com.norletor.zentanor.MainCountry", parent.activity.country);
		intent.putExtra("com.norletor.zentanor.MainLanguage", parent.activity.language);
		intent.putExtra("com.norletor.zentanor.MainLink", parent.activity.link);
		// If a zentanorMain is already in the task, the activities above it are closed instead of
		// another copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		parent.activity.startActivity(intent);
		parent.activity.finish();
    }
}
