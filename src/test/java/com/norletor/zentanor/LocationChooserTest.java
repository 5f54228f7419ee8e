package com.norletor.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationChooserTest {
	@Test
	public void freshInstallShowsCountriesAndEnabledContinue() {
		zentanor activity = Robolectric.buildActivity(zentanor.class).setup().get();
		Spinner country = (Spinner) activity.findViewById(R.id.country);
		assertEquals(View.VISIBLE, country.getVisibility());
		assertEquals("Belgium", country.getAdapter().getItem(2).toString());
		assertTrue(((Button) activity.findViewById(R.id.save)).isEnabled());
	}
}
