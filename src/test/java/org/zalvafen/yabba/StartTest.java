/*
 * Runs the app's start path end to end. The test builds the launcher activity the package manager
 * reports and waits for the service that activity starts. It then creates NativeService from the
 * queued intent and reads which screen follows. A stored card decides whether Home or Welcome is
 * expected.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the host's part. It launches the manifest's launcher activity, starts the
 * service that the engine asks for, and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the app as the launcher would and returns the screen that follows the splash. */
	static String start() throws Exception {
		yabba app = TestSupport.app();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Robolectric.buildActivity(launcher, launch).setup();
		// Polls while idling, because the service start can come from background work rather than
		// straight from setup.
		TestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
		// Robolectric records started services without running them, so the test creates the
		// service and delivers one start command itself; peek left the intent queued for this get.
		Robolectric.buildService(NativeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		TestSupport.idle();
		// The short class name is relative to the package, for example .Screens.ScreenWelcome.
		String next = TestSupport.nextScreen().getComponent().getShortClassName();
		System.out.println(launch.getComponent().getShortClassName() + " -> " + next);
		return next;
	}

	@Test
	public void firstStartShowsWelcomeAndStoresAutostart() throws Exception {
		assertEquals(".Screens.ScreenWelcome", start());
		assertTrue(TestSupport.config().getBoolean(NgnConfigurationEntry.GENERAL_AUTOSTART, false));
	}

	@Test
	public void startWithStoredCardShowsHome() throws Exception {
		TestSupport.storeCard("1234", "0123456789");
		assertEquals(".Screens.ScreenHome", start());
	}
}
