/*
 * Robolectric tests for the location chooser zentanor. Each test drives the country and language
 * spinners and the save button, answers the confirm or offline dialog, and checks what landed in
 * the zentanor preferences and which activity started next. A saved choice makes the chooser
 * continue by itself after its progress loop; opened from a menu, it stays on screen.
 */
package com.norletor.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.time.Duration;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationChooserTest {
	/**
	 * The idle after setSelection lets the spinner's selection callback run, which is what shows
	 * or hides the language spinner.
	 */
	private static void select(zentanor a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest dialog. */
	private static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// The latest dialog is the one opened by the click just before, and the idle runs the work
		// that click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void offline() {
		// With no active network, the chooser takes the offline path.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("zentanor", Context.MODE_PRIVATE);
	}

	@Test
	public void freshInstallSavesChoiceAndOpensCatalogue() {
		zentanor a = Robolectric.buildActivity(zentanor.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.country).getVisibility());
		assertTrue(a.findViewById(R.id.save).isEnabled());
		View language = a.findViewById(R.id.language);
		// Position 25 hides the language spinner and position 3 shows it, so only some countries
		// ask for a language.
		select(a, R.id.country, 25);
		assertEquals(View.INVISIBLE, language.getVisibility());
		select(a, R.id.country, 3);
		assertEquals(View.VISIBLE, language.getVisibility());
		select(a, R.id.language, 0);
		a.findViewById(R.id.grpDepartment).performClick();
		// Save stays disabled while the confirm dialog is up. The positive answer stores country,
		// language and link, passes the link on and finishes.
		a.findViewById(R.id.save).performClick();
		assertFalse(a.findViewById(R.id.save).isEnabled());
		press(AlertDialog.BUTTON_POSITIVE);
		String link = "http://www.ikea.com/ca/en/catalog/allproducts/department/";
		assertEquals("Canada", prefs().getString("MyCountry", null));
		assertEquals("English", prefs().getString("MyLanguage", null));
		assertEquals(link, prefs().getString("MyLink", null));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(zentanorMain.class.getName(), next.getComponent().getClassName());
		assertEquals(link, next.getStringExtra("com.norletor.zentanor.MainLink"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelReenablesContinueAndCloses() {
		zentanor a = Robolectric.buildActivity(zentanor.class).setup().get();
		// Cancelling re-enables save, finishes, and leaves the preferences empty.
		a.findViewById(R.id.save).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.findViewById(R.id.save).isEnabled());
		assertTrue(a.isFinishing());
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void offlineContinueOffersExitOrWishList() {
		offline();
		zentanor a = Robolectric.buildActivity(zentanor.class).setup().get();
		a.findViewById(R.id.save).performClick();
		// Offline, the positive button only exits. A fresh activity is built for the negative
		// case, which opens the wish list.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a = Robolectric.buildActivity(zentanor.class).setup().get();
		a.findViewById(R.id.save).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(WishListView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private static zentanor saved() {
		// With all three keys stored, the chooser starts as a later launch.
		prefs().edit().putString("MyCountry", "United States").putString("MyLanguage", "")
				.putString("MyLink", "http://www.ikea.com/us/en/catalog/allproducts/").commit();
		return Robolectric.buildActivity(zentanor.class).setup().get();
	}

	@Test
	public void laterLaunchOpensCatalogueByItself() {
		zentanor a = saved();
		Button save = (Button) a.findViewById(R.id.save);
		// The button names the saved country and stays disabled, and nothing starts until the
		// progress loop ends: 25 runs of 50 ms, about 1.25 s, within the 2 s idled here.
		assertEquals("IKEA United States, Continue", save.getText().toString());
		assertFalse(save.isEnabled());
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(zentanorMain.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.ikea.com/us/en/catalog/allproducts/", next.getStringExtra("com.norletor.zentanor.MainLink"));
		assertEquals("United States", next.getStringExtra("com.norletor.zentanor.MainCountry"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterLaunchOfflineOffersExitOrWishList() {
		offline();
		zentanor a = saved();
		// Offline, the automatic continue shows the same exit-or-wish-list dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a = saved();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(WishListView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void chooserFromMenuOrSettingsShowsWithUp() throws Exception {
		Site.up();
		zentanor a = saved();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The intent the chooser started is used to build zentanorMain, whose menu item 2008
		// reopens the chooser.
		zentanorMain m = Robolectric.buildActivity(zentanorMain.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Site.await(() -> m.adapter != null && !CatalogueParser.running);
		shadowOf(m).clickMenuItem(2008);
		zentanor c = Robolectric.buildActivity(zentanor.class, shadowOf(m).getNextStartedActivity()).setup().get();
		// Reached from the menu, the chooser shows the spinners, keeps save enabled, does not
		// continue by itself, and offers Up, which finishes it.
		assertEquals(View.VISIBLE, c.findViewById(R.id.country).getVisibility());
		assertTrue(c.findViewById(R.id.save).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(c).getNextStartedActivity());
		assertTrue((c.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(c).clickMenuItem(android.R.id.home);
		assertTrue(c.isFinishing());
		ZentanorSettings s = Robolectric.buildActivity(ZentanorSettings.class).setup().get();
		// Settings row 1 opens the chooser with menuCountry 1.
		s.getListView().performItemClick(null, 1, 0);
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(zentanor.class.getName(), chooser.getComponent().getClassName());
		assertEquals(1, chooser.getIntExtra("com.norletor.zentanor.menuCountry", 0));
	}

	@Test
	public void eachCountryAndLanguageSavesItsOwnLink() {
		zentanor a = Robolectric.buildActivity(zentanor.class).setup().get();
		// Each case holds a country position, a language position ("0" leaves the language spinner
		// alone), and the path part of the expected link.
		String[][] cases = { { "2", "1", "be/fr" }, { "3", "1", "ca/fr" }, { "4", "1", "cn/en" }, { "5", "0", "cz/cs" },
				{ "23", "2", "ch/it" }, { "25", "0", "us/en" } };
		for (String[] c : cases) {
			select(a, R.id.country, Integer.parseInt(c[0]));
			if (!c[1].equals("0"))
				select(a, R.id.language, Integer.parseInt(c[1]));
			a.findViewById(R.id.save).performClick();
			assertEquals("http://www.ikea.com/" + c[2] + "/catalog/allproducts/", a.link);
		}
		// The last case asks for no language, so language ends up empty.
		assertEquals("", a.language);
	}
}
