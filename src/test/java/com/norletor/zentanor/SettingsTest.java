/*
 * Robolectric tests of the settings screen: the location summary built from the saved country and
 * language, the theme chooser, and how a stored theme value picks the screen's style and summary.
 * They also check that the location item reopens the country chooser and that the about item shows
 * the disclaimer. Preferences are written before the screen is built, since it reads them at
 * creation.
 */
package com.norletor.zentanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The file the app itself reads; Robolectric gives each test a fresh application, so values do
	 * not carry over between tests.
	 */
	final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zentanor", 0);

	static void idle() {
		// Runs posted work, such as showing the dialog and handling the preference change, before
		// the next step checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void themeLocationAndAbout() {
		prefs.edit().putString("MyCountry", "Canada").putString("MyLanguage", "French").commit();
		ZentanorSettings s = Robolectric.buildActivity(ZentanorSettings.class).setup().get();
		ListView list = s.getListView();
		assertEquals("IKEA Canada - French", s.findPreference("prefs_location").getSummary());

		shadowOf(list).performItemClick(0); // Theme
		idle();
		// Item 2 of the theme list is lightholo, which is stored and then shown as the summary.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals("lightholo", prefs.getString("prefs_theme_list", ""));
		assertEquals("lightholo", s.findPreference("prefs_theme_list").getSummary());

		shadowOf(list).performItemClick(1); // Location
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(zentanor.class.getName(), next.getComponent().getClassName());
		// With this extra the chooser shows its country field, as checked below.
		assertEquals(1, next.getIntExtra("com.norletor.zentanor.menuCountry", 0));
		zentanor chooser = Robolectric.buildActivity(zentanor.class, next).setup().get();
		// The chooser already uses the light theme picked above, so the choice carries over to
		// other screens.
		assertEquals(R.style.Theme_Sherlock_Light, (int) shadowOf(chooser).callGetThemeResId());
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.country).getVisibility());

		shadowOf(list).performItemClick(2); // About
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Disclaimer", shadowOf(about).getTitle());
		assertEquals(s.getString(R.string.disContent), shadowOf(about).getMessage());
	}

	/** Each stored theme value maps to its style and shows under its own name; anything else is the app theme. */
	@Test
	public void themeValuesAndNames() {
		String[] values = { "zentanor", "darkholo", "lightholo", "sherlock", "" };
		int[] styles = { R.style.Theme_ZentaNor, R.style.Theme_Sherlock_Light_DarkActionBar, R.style.Theme_Sherlock_Light,
				R.style.Theme_Sherlock, R.style.Theme_ZentaNor };
		for (int i = 0; i < values.length; i++) {
			prefs.edit().putString("prefs_theme_list", values[i]).commit();
			ZentanorSettings s = Robolectric.buildActivity(ZentanorSettings.class).setup().get();
			assertEquals(styles[i], (int) shadowOf(s).callGetThemeResId());
			// The empty value stands for anything unknown: at i = 4 the style is Theme_ZentaNor
			// and the summary reads zentanor.
			assertEquals(i < 4 ? values[i] : "zentanor", s.findPreference("prefs_theme_list").getSummary());
		}
	}
}
