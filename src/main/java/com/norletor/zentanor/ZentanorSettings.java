/*
 * Shows the settings screen over the private "zentanor" preferences file, applying the stored
 * theme before the screen is built. onCreate points the preference manager at that file, registers
 * this activity as its change listener and fills the theme and location summaries. onDestroy
 * removes the listener, and between the two, onSharedPreferenceChanged rewrites a summary when the
 * theme or location key changes. Clicking the location entry opens the main activity with a
 * country-menu extra, and clicking the about entry shows a dialog.
 */
package com.norletor.zentanor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Settings screen over the "zentanor" preferences file; it keeps the theme and location
 * summaries in step with the stored values while it is open.
 */
public class ZentanorSettings extends SherlockPreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Handle on the "zentanor" file, set in onCreate and kept so onDestroy can unregister the same
	 * listener.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Style resource resolved from the stored theme name at creation; it stays 0 until onCreate
	 * runs.
	 */
	private int themeResId = 0;
	
	/**
	 * Maps a style resource to a display name by fixed position in theme_list_prefs, so
	 * Theme_Sherlock_Light yields element 2. Any value not matched, including 0, falls back to
	 * element 0, and the array must hold at least four entries.
	 */
	private String getThemeName(int theme) {
		String[] themeNames = getResources().getStringArray(R.array.theme_list_prefs);
		String themeName = themeNames[0];
		
		switch (theme) {
			case R.style.Theme_ZentaNor: themeName = themeNames[0]; break;
			case R.style.Theme_Sherlock_Light_DarkActionBar: themeName = themeNames[1]; break;
			case R.style.Theme_Sherlock_Light: themeName = themeNames[2]; break;
			case R.style.Theme_Sherlock: themeName = themeNames[3]; break;
		}
		return themeName;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = getSharedPreferences("zentanor", MODE_PRIVATE);
		// A missing theme key passes an empty string to zentanor.getThemeResource.
		themeResId = zentanor.getThemeResource(prefs.getString("prefs_theme_list", ""));
		
		// The theme and action bar setup come before super.onCreate so the window is built with
		// the chosen theme.
		setTheme(themeResId);
		getSupportActionBar().setTitle(getResources().getString(R.string.settingsHelp));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		super.onCreate(savedInstanceState);
		
		PreferenceManager prefMgr = getPreferenceManager();
		// Binds the preference screen to the same "zentanor" file that prefs reads. This must
		// come before addPreferencesFromResource so the inflated preferences read and write that
		// file and the registered listener sees their changes.
		prefMgr.setSharedPreferencesName("zentanor");
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		addPreferencesFromResource(R.xml.settingspreference);
		
		// set theme list
		Preference pref = findPreference("prefs_theme_list");
		// Uses the theme resolved at launch; later changes reach the summary through
		// onSharedPreferenceChanged.
		pref.setSummary(getThemeName(themeResId));
		
		// set location
		pref = findPreference("prefs_location");
		// The summary is a fixed prefix plus the stored country, with " - language" only when
		// MyLanguage is non-empty; country "SE" and language "sv" give "... SE - sv", and an empty
		// language gives "... SE".
		String country = "IKEA " + prefs.getString("MyCountry", "");
		if (!TextUtils.isEmpty(prefs.getString("MyLanguage", "")))
			country = country + " - " + prefs.getString("MyLanguage", "");
		pref.setSummary(country);
		pref.setOnPreferenceClickListener(this);
		
		pref = findPreference("prefs_about");
		pref.setOnPreferenceClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Matches the registration made in onCreate, so the listener is not called after the
	    // activity is gone.
	    prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			// The Up arrow only finishes this screen, returning to whatever activity started it.
			case android.R.id.home: {
				finish();
				result = true;
			} break;
			default: result = super.onOptionsItemSelected(item); break;
		}
		
		return result;
	}
	
	@Override
	public boolean onPreferenceClick(Preference pref) {
		// Returns true for the two keys handled here and false for any other, so the default click
		// handling can run.
		boolean result = true;
		
		if (pref.getKey().equals("prefs_location")) {
			Intent intent = new Intent();
			intent.setClass(this, zentanor.class);
			// Passes 1 under the menuCountry key; the meaning of that value is decided by the
			// zentanor activity.
			intent.putExtra("com.norletor.zentanor.menuCountry", 1);
			startActivity(intent);
		} else if (pref.getKey().equals("prefs_about")) {
			AlertDialog.Builder disAlert = new AlertDialog.Builder(this);
			disAlert.setIcon(R.drawable.icon);
			String message = getResources().getString(R.string.disContent);
			String title = getResources().getString(R.string.disTitle);
			disAlert.setTitle(title);
			disAlert.setMessage(message);
			disAlert.setPositiveButton(getResources().getString(R.string.acceptUpperTxt), new SettingsDismissListener(this));
			disAlert.show();
		} else {
			result = false;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// The location summary is refreshed only when the "prefs_location" key itself changes, not
		// when MyCountry or MyLanguage are written.
		if (key.equals("prefs_theme_list")) {
			Preference pref = findPreference("prefs_theme_list");
			// Only the summary follows the new value; the theme already applied to this screen
			// stays as resolved in onCreate.
			int theme = zentanor.getThemeResource(sharedPreferences.getString("prefs_theme_list", ""));
			pref.setSummary(getThemeName(theme));
		} else if (key.equals("prefs_location")) {
			Preference pref = findPreference("prefs_location");
			String country = "IKEA " + sharedPreferences.getString("MyCountry", "");
			if (!TextUtils.isEmpty(sharedPreferences.getString("MyLanguage", "")))
				country = country + " - " + sharedPreferences.getString("MyLanguage", "");
			pref.setSummary(country);
		}
	}
}
