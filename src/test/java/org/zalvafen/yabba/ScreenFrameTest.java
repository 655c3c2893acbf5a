/*
 * Drives single screens through Robolectric and checks which screen each action asks the system to
 * start, read back through TestSupport.nextScreen. It also checks what the dialer's status line
 * says after network changes. Each test sets the simulated network before opening a screen that
 * reads it on start. For later changes the test sends CONNECTIVITY_ACTION itself and idles the
 * main looper, so the receiver runs before the assertion.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zalvafen.yabba.TestSupport.idle;
import static org.zalvafen.yabba.TestSupport.nextScreen;
import static org.zalvafen.yabba.TestSupport.open;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvafen.yabba.Screens.ScreenAbout;
import org.zalvafen.yabba.Screens.ScreenAdvancedSettings;
import org.zalvafen.yabba.Screens.ScreenHelp;
import org.zalvafen.yabba.Screens.ScreenHome;
import org.zalvafen.yabba.Screens.ScreenRecharge;
import org.zalvafen.yabba.Screens.ScreenSerialPin;
import org.zalvafen.yabba.Screens.ScreenTabDialer;
import org.zalvafen.yabba.Screens.ScreenWelcome;

/** Welcome, Home, Back and network events through the screens' frame. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {

	/**
	 * Takes the next started-activity intent off the app's queue, so each call consumes one start;
	 * when nothing was started the intent is null and getComponent fails.
	 */
	private static String shown() {
		return nextScreen().getComponent().getClassName();
	}

	@Test
	public void welcomeCancelShowsHomeAndGoShowsSerialPin() {
		ScreenWelcome welcome = open(ScreenWelcome.class);
		// Cancel is expected to start Home; shown() drains that start before Go is clicked, so the
		// next assertion sees only Go's start.
		welcome.findViewById(R.id.screen_welcome_button_cancel).performClick();
		assertEquals(ScreenHome.class.getName(), shown());
		welcome.findViewById(R.id.screen_welcome_button_go).performClick();
		assertEquals(ScreenSerialPin.class.getName(), shown());
	}

	@Test
	public void homeItemsOpenTheirScreens() {
		GridView grid = open(ScreenHome.class).findViewById(R.id.screen_home_gridview);
		// The array order must match the adapter positions: grid item i is expected to open
		// screens[i].
		Class<?>[] screens = { ScreenTabDialer.class, ScreenSerialPin.class, ScreenRecharge.class,
				ScreenAdvancedSettings.class, ScreenHelp.class, ScreenAbout.class };
		// Checking the count first makes an added or removed grid item fail here, not as a
		// mismatched class inside the loop.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// The view argument is null and the id equals the position, so the click handling must
			// work from the position alone.
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shown());
		}
	}

	@Test
	public void backOnSerialPinShowsHomeAndClosesIt() {
		// The network is set before open, because setup runs the screen's create, start and resume
		// at once.
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		ScreenSerialPin serialPin = open(ScreenSerialPin.class);
		// onKeyDown is called directly; true means the screen consumed Back, and it is expected to
		// start Home and finish itself.
		assertTrue(serialPin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ScreenHome.class.getName(), shown());
		assertTrue(serialPin.isFinishing());
	}

	@Test
	public void losingWifiOnTheDialerShowsNoWifi() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		ScreenTabDialer dialer = open(ScreenTabDialer.class);
		// A negative type clears the active network, but the dialer only learns of it once the
		// broadcast below is delivered, which needs idle().
		TestSupport.network(-1);
		TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("No WIFI available!", ((TextView) dialer.findViewById(R.id.screen_tab_dialer_status)).getText().toString());
	}

	/** Mobile data counts as a connection only with NETWORK_USE_3G on; the message follows it. */
	@Test
	public void mobileDataCountsOnlyWhenAllowed() {
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		TestSupport.storeCard("1234", "0123456789");
		ScreenTabDialer dialer = open(ScreenTabDialer.class);
		TextView status = dialer.findViewById(R.id.screen_tab_dialer_status);
		// With only mobile data and NETWORK_USE_3G unset, the dialer is expected to report no
		// Wi-Fi even though a card is stored.
		assertEquals("No WIFI available!", status.getText().toString());

		// The flag is set before a fresh dialer is opened; with mobile data allowed, that dialer
		// is expected to show Not Connected instead of the Wi-Fi message.
		TestSupport.config().putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, true);
		dialer = open(ScreenTabDialer.class);
		status = dialer.findViewById(R.id.screen_tab_dialer_status);
		assertEquals("Not Connected", status.getText().toString());
		// Dropping every network afterwards is expected to give the general no-network message
		// rather than the Wi-Fi one.
		TestSupport.network(-1);
		TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("No network available!", status.getText().toString());
	}
}
