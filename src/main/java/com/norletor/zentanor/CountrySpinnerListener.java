/*
 * Keeps the zentanor activity in step with the country spinner. On each selection it calls
 * clearSelection first, then stores the chosen country name and position, and then asks the
 * activity to refill the language spinner for that country.
 */
package com.norletor.zentanor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Class to listen the change in Country Spinner
 */
final class CountrySpinnerListener implements AdapterView.OnItemSelectedListener {

    // The main zentanor activity
	final zentanor activity;
    
    // The current Spinner
    private final Spinner spinner;

    /** 
     * Constructor
     */ 
    CountrySpinnerListener(zentanor a, Spinner spinner1) {

		// The current activity
        activity = a;

        spinner = spinner1;
    }
    
    /**
     * Interface method called when a country is selected
     */ 
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
        
		activity.clearSelection();
		
		// Update the country information
		activity.country = (String)spinner.getSelectedItem();
		// The spinner position becomes countryIndex, which ContinueClickListener later passes to
		// getLinkIndex to pick the link.
		activity.countryIndex = position;
		
		// The index passed here is the one just stored, so the language list always follows the
		// newly chosen country.
		activity.updateLanguageSpinner(activity.countryIndex);
    }

    /**
     * Interface method which is rarely invoked and the default one is reserved here
     */
	public final void onNothingSelected(AdapterView parent) {
        // Do nothing.
    }
}
