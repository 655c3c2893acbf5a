/*
 * Exercises the serial & PIN screen against the SIP service taken from Engine. Typing both fields
 * and idling the looper is expected to store the identity and register. An empty or too-short
 * field is expected to leave the service unregistered and show a status message. Before each test
 * Wi-Fi is set and the service is kept in sip. The status line is also checked by sending
 * registration broadcasts by hand, and stored values are read both through the configuration
 * service and straight from the ngn_configuration preferences.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zalvafen.yabba.TestSupport.config;
import static org.zalvafen.yabba.TestSupport.idle;
import static org.zalvafen.yabba.TestSupport.open;
import static org.zalvafen.yabba.TestSupport.text;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.tinyWRAP.tdav_codec_id_t;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvafen.yabba.Screens.ScreenSerialPin;

/** Serial & PIN login through the SIP stack stand-in, with no card server. */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {
	/**
	 * Fetched once per test in wifiUp; assertions read its registration state after each call to
	 * type.
	 */
	private INgnSipService sip;

	@Before
	public void wifiUp() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		sip = Engine.getInstance().getSipService();
	}

	/**
	 * Sets the serial first and then the PIN, then idles so any work the text changes post to the
	 * main looper runs before the caller asserts.
	 */
	private static void type(ScreenSerialPin screen, String serial, String pin) {
		((EditText) screen.findViewById(R.id.screen_serial_pin_editText_serialnumber)).setText(serial);
		((EditText) screen.findViewById(R.id.screen_serial_pin_editText_pinnumber)).setText(pin);
		idle();
	}

	@Test
	public void typingSerialAndPinStoresThemAndRegisters() {
		// A four-digit serial with a ten-digit PIN is the pair these tests treat as valid.
		type(open(ScreenSerialPin.class), "1234", "0123456789");
		assertTrue(sip.isRegistered());

		// A second screen instance must show the saved values, so they have to come from the
		// configuration and not from the first screen's views.
		ScreenSerialPin again = open(ScreenSerialPin.class);
		assertEquals("1234", text(again, R.id.screen_serial_pin_editText_serialnumber));
		assertEquals("0123456789", text(again, R.id.screen_serial_pin_editText_pinnumber));
		// The public identity is expected as sip:<serial>@<realm>, here sip:1234@ plus the realm,
		// with the serial also used as display name.
		assertEquals("sip:1234@sip.voip-service.example", config().getString(NgnConfigurationEntry.IDENTITY_IMPU, null));
		assertEquals("1234", config().getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, null));
		assertEquals("sip.voip-service.example", config().getString(NgnConfigurationEntry.NETWORK_REALM, null));
		// MEDIA_CODECS is read straight from SharedPreferences because the configuration interface
		// has no getInt; the PCMA codec's SWIG value is expected.
		assertEquals(tdav_codec_id_t.tdav_codec_id_pcma.swigValue(), TestSupport.app()
				.getSharedPreferences("ngn_configuration", Context.MODE_PRIVATE).getInt(NgnConfigurationEntry.MEDIA_CODECS, 0));
	}

	@Test
	public void registrationEventSetsTheStatusLine() {
		// A stored card lets the screen open with its fields filled; the events below are sent by
		// the test, not produced by the SIP service.
		TestSupport.storeCard("1234", "0123456789");
		ScreenSerialPin screen = open(ScreenSerialPin.class);
		Intent event = new Intent(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		event.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS));
		TestSupport.app().sendBroadcast(event);
		idle();
		assertEquals("Trying to disconnect...", text(screen, R.id.screen_serial_pin_status));
		// The same intent is reused, and putExtra replaces the earlier value under EXTRA_EMBEDDED,
		// so the second broadcast carries only REGISTRATION_OK.
		event.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(NgnRegistrationEventTypes.REGISTRATION_OK));
		TestSupport.app().sendBroadcast(event);
		idle();
		assertEquals("Connected", text(screen, R.id.screen_serial_pin_status));
	}

	@Test
	public void shortOrEmptyFieldsStayUnregistered() {
		ScreenSerialPin screen = open(ScreenSerialPin.class);
		// An empty PIN is expected to give the required message and a nine-digit PIN the invalid
		// message, and neither may register.
		type(screen, "1234", "");
		assertFalse(sip.isRegistered());
		assertEquals("Serial & PIN Required", text(screen, R.id.screen_serial_pin_status));
		type(screen, "1234", "012345678");
		assertFalse(sip.isRegistered());
		assertEquals("Invalid PIN or Serial Number", text(screen, R.id.screen_serial_pin_status));
	}

	@Test
	public void shorteningThePinUnregisters() {
		ScreenSerialPin screen = open(ScreenSerialPin.class);
		type(screen, "1234", "0123456789");
		assertTrue(sip.isRegistered());
		// Cutting the PIN from ten digits to five after a registration is expected to unregister.
		type(screen, "1234", "01234");
		assertFalse(sip.isRegistered());
	}
}
