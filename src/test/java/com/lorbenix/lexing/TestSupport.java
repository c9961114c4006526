package com.lorbenix.lexing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.AppServer;

/** Shared by the tests: the server stand-in, and waiting on work that ends on the main looper. */
public class TestSupport {

	public static void startServer() throws Exception {
		AppServer.start();
	}

	/** Runs the main looper until the condition holds (background threads post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
