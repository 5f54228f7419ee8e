/*
 * Builds and shows the update dialog on the thread it is posted to. The message is updateContent
 * followed directly by updateNotes, and the two buttons are handled by DismissListener and
 * OpenUrlListener. Any exception while showing the dialog is only printed.
 */
package com.norletor.zentanor;

import android.app.AlertDialog;

/**
 * This is the Runnable object be implemented to call the dialog to show the up-to-date information
 */
final class UpdateDialogRunnable implements Runnable {

	final zentanorMain activity;
	
	/**
	 * Constructor
	 */
	UpdateDialogRunnable(zentanorMain a)
	{
		activity = a;
	}
	
	@Override
	public final void run() {
		try
		{
			AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity);
			updateDialog.setTitle(R.string.suAvlbTitle);
			
			updateDialog.setMessage(activity.updateContent + activity.updateNotes);
			updateDialog.setNegativeButton(R.string.updNoTxt, new DismissListener(this));
			updateDialog.setPositiveButton(R.string.updOkTxt, new OpenUrlListener(this));
			updateDialog.create().show();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}  
}
