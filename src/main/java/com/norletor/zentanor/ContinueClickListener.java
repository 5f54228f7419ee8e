/*
 * Handles a press on the Continue button. It builds the target link from the selected country and
 * the radio choice, and stores that link on the zentanor activity. It then shows one of two
 * non-cancelable dialogs whose button handlers take over. With no network, the error dialog offers
 * Exit or the wish list. Otherwise the disclaimer offers Agree, which leads to
 * ProceedClickListener, or Cancel. Each dialog handler gets this listener as its parent and
 * reaches the activity through it.
 */
package com.norletor.zentanor;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

/**
 * Listener class for the Continue button at bottom
 */
final class ContinueClickListener implements View.OnClickListener {
	
	// The main zentanor activity
    final zentanor activity;
    
    // The radio group to choose function/department
	private final RadioGroup group;
    
	/**
	 * Constructor
	 */
	ContinueClickListener(zentanor a, RadioGroup rg) {
        activity = a;
        group = rg;
    }

	/**
	 * When pressed the continue button, either open the disclaimer with options 
	 * or exit dialog window.
	 */
	public final void onClick(View view) {
		
        // Disable the Continue button
        Button continueBtn = (Button) activity.findViewById(R.id.save);
        // The button stays disabled while a dialog is up. Only the Cancel handler turns it back
        // on, and every other choice finishes the activity.
        continueBtn.setEnabled(false);
        
        String links[] = activity.getResources().getStringArray(R.array.AllLinks);
        
        // Plain assignment replaces any link left from an earlier press, so the department suffix
        // below is never added twice. The array slot comes from getLinkIndex for the stored
        // countryIndex.
        activity.link = links[activity.getLinkIndex(activity.countryIndex)];
        
        // grpFunc keeps the base link, and grpDepartment appends "department/". Any other id,
        // including -1 when nothing is checked, also leaves the base link unchanged.
        switch(group.getCheckedRadioButtonId())
        {
        case R.id.grpFunc:
        	break;
        case R.id.grpDepartment:
        	activity.link += "department/";        	
        	break;
        }
        
        // Without a network the disclaimer is skipped, and the return below keeps it from being
        // shown as well.
        if(!zentanor.isNetworkConnected(activity))
        {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        	builder.setIcon(R.drawable.icon);
		    builder.setTitle(activity.getResources().getString(R.string.errorTitleTxt));
		    builder.setMessage(activity.getResources().getString(R.string.noNetworkTxt));
		    builder.setCancelable(false);
		    builder.setPositiveButton(activity.getResources().getString(R.string.btnExitTxt), new ExitClickListener(this));
		    builder.setNegativeButton(activity.getResources().getString(R.string.wishListTxt), new OpenWishListClickListener(this));
		    builder.show();        	
		    return;
        }
        
        // Show the disclaimer with Agree option, and quit option
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
	    String message = activity.getResources().getString(R.string.disContent);
	    builder.setTitle(activity.getResources().getString(R.string.disTitle));
	    builder.setMessage(message);
	    builder.setCancelable(false);
	    builder.setPositiveButton(activity.getResources().getString(R.string.iAgreeTxt), new ProceedClickListener(this));
	    builder.setNegativeButton(activity.getResources().getString(R.string.cancelTxt), new CancelClickListener(this));
	    builder.show();
	}
}
