/*
 * Test helpers for the stub web site and for waiting on the app's background threads: up() starts
 * the server from its data file, down() stops it, page() turns markup into a file URL for the
 * parsers, and await() polls a condition while draining the main looper.
 */
package com.norletor.zentanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Test helper: the replacement site, started once for the test JVM, and waits on the app's threads. */
public final class Site {
	private static stubsite.SiteServer server;

	public static void up() throws Exception {
		try {
			// A bind failure means a server from an earlier test is still listening, so it is
			// ignored and that server is used.
			server = stubsite.SiteServer.start(Paths.get("stubs/stubsite/site-data.txt"));
		} catch (BindException alreadyRunning) {
		}
	}

	/** Stops the site that up() started, so that the app finds it unreachable. */
	public static void down() {
		server.stop();
		server = null;
	}

	/** A page of the given markup in a temporary file, as the file: URL that the app's parsers read. */
	public static String page(String html) throws IOException {
		File page = File.createTempFile("page", ".html");
		// deleteOnExit removes the file when the JVM ends, so pages made by many tests do not pile
		// up.
		page.deleteOnExit();
		Files.writeString(page.toPath(), html);
		return "file://localhost" + page.getAbsolutePath();
	}

	/** Runs the main looper until the app's background work makes done true (10 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give the 10 s limit; the looper is drained first in each
		// round so that results posted by background threads are applied before the check.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		// One last check, so the timed out failure appears only when the condition still does not
		// hold.
		assertTrue("timed out", done.getAsBoolean());
	}
}
