/*
 * Gives the tests one place to reach the Robolectric application, the engine's configuration, the
 * main looper and the shadow queues of started activities and services. Network state is faked by
 * setting the ConnectivityManager shadow's active NetworkInfo. A card is stored by writing the
 * IMPI, password and realm and then committing. Screens are built with Robolectric's setup, which
 * runs create, start and resume at once. CardServerRule starts Wi-Fi and a local card server
 * before a test and stops the server after it.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import cardserver.CardServer;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Plays the host's part for the tests: network, stored card, screens and the card server. */
public final class TestSupport {
	/** The port of yabba.server, which the build sets for the tests. */
	static final int CARD_SERVER_PORT = 18089;

	static yabba app() {
		// The cast fails with ClassCastException unless the running application is a yabba.
		return (yabba) RuntimeEnvironment.getApplication();
	}

	static INgnConfigurationService config() {
		return Engine.getInstance().getConfigurationService();
	}

	static void idle() {
		// Runs the tasks already queued on the main looper; broadcasts and posted work reach their
		// receivers only through this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while background tasks run. */
	static void await(Callable<Boolean> condition) throws Exception {
		// Ten seconds in all. Each round sleeps 10 ms so background threads get time, then idles
		// so their posted results reach the main thread.
		long deadline = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.call()) {
			// The deadline is checked only after the condition fails, so a condition that holds at
			// the first call never times out.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			idle();
		}
	}

	/** Sets the active network: type TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any negative type gives a null active network, which reads as no connection; otherwise a
		// connected, available network of that type with subtype 0.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	static void storeCard(String serial, String pin) {
		// Screens opened after this call read the card from these configuration entries.
		config().putString(NgnConfigurationEntry.IDENTITY_IMPI, serial);
		config().putString(NgnConfigurationEntry.IDENTITY_PASSWORD, pin);
		config().putString(NgnConfigurationEntry.NETWORK_REALM, "sip.voip-service.example");
		config().commit();
	}

	/** Wi-Fi up and a card server on its data file's cards for each test. */
	static final class CardServerRule extends ExternalResource {
		private CardServer server;

		@Override
		protected void before() throws Exception {
			network(ConnectivityManager.TYPE_WIFI);
			// The data path is relative, so the tests must run from the project root; the port has
			// to match the one the app is built to call.
			server = CardServer.start(CARD_SERVER_PORT, Paths.get("stubs/cards.csv"));
		}

		@Override
		protected void after() {
			// Stopping after each test frees the port for the next test's rule.
			server.stop();
		}
	}

	/** The next screen that was started, which the test then creates as the system would. */
	static Intent nextScreen() {
		// Returns and removes the next recorded activity start, or null when none is left.
		return shadowOf(app()).getNextStartedActivity();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The message of the last CustomDialog2 shown. */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the message view of the custom dialog layout; if the latest dialog has no such
		// view, findViewById gives null and this throws.
		return ((TextView) dialog.findViewById(R.id.custom_dialog2_textView_msg)).getText().toString();
	}

	static <T extends Activity> T open(Class<T> screen) {
		// Builds with an explicit intent for the class and runs setup, so the returned screen is
		// already resumed.
		return Robolectric.buildActivity(screen, new Intent(app(), screen)).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Same, with the caller's intent, for screens that need a particular intent such as one
		// with extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
