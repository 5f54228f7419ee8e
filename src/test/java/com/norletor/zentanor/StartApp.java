/*
 * Launches the first screen against the stub site and prints what it shows, as a manual run rather
 * than a test with assertions. The server is started directly and stopped in finally, so a failed
 * launch still frees its port.
 */
package com.norletor.zentanor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: plays the host's part, launching zentanor under Robolectric on a fresh
 * install, running the main looper and printing what the screen shows. Not part of the test run
 * (surefire excludes it); start it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		stubsite.SiteServer server = stubsite.SiteServer.start(java.nio.file.Paths.get("stubs/stubsite/site-data.txt"));
		try {
			zentanor activity = Robolectric.buildActivity(zentanor.class).setup().get();
			// Runs the tasks posted during setup, so the printed screen reflects them.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + activity.getTitle());
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Spinner is checked before ViewGroup because a spinner is a view group whose children
		// show only the selected entry.
		if (v instanceof Spinner) {
			Spinner s = (Spinner) v;
			StringBuilder b = new StringBuilder("[spinner]");
			for (int i = 0; i < s.getCount(); i++)
				b.append(i == s.getSelectedItemPosition() ? " *" : " ").append(s.getItemAtPosition(i));
			System.out.println(b);
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println((v.isEnabled() ? "" : "(disabled) ") + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		}
	}
}
