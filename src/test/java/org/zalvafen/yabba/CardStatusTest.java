/*
 * Checks the card status shown on ScreenSerialPin for stored cards served by the card server rule,
 * and ReadCardStatusJSONFeedTask's parsing of hand-written replies. The screen tests store a
 * serial and PIN, open the screen and wait for the status text; replyParsing feeds strings
 * straight to onPostExecute and inspects what display received.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.zalvafen.yabba.TestSupport.await;
import static org.zalvafen.yabba.TestSupport.open;
import static org.zalvafen.yabba.TestSupport.text;

import android.graphics.drawable.ColorDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvafen.yabba.Screens.ScreenSerialPin;

import java.util.ArrayList;
import java.util.List;

/** Card status on Serial & PIN from the card server stand-in, and the reply's parsing. */
@RunWith(RobolectricTestRunner.class)
public class CardStatusTest {
	@Rule
	public final TestSupport.CardServerRule cardServer = new TestSupport.CardServerRule();

	private static ScreenSerialPin openWithStatus(String serial, String pin, String status) throws Exception {
		TestSupport.storeCard(serial, pin);
		ScreenSerialPin screen = open(ScreenSerialPin.class);
		// The status comes from a background request, so the test waits for the text instead of
		// reading it once.
		await(() -> text(screen, R.id.screen_serial_pin_status).equals(status));
		return screen;
	}

	@Test
	public void activeCardShowsBalanceGreenAndConnected() throws Exception {
		ScreenSerialPin screen = openWithStatus("1234", "0123456789", "Connected");
		await(() -> text(screen, R.id.screen_serial_pin_balance).equals("Balance $12.50"));
		ColorDrawable panel = (ColorDrawable) screen.findViewById(R.id.screen_serial_pin_relativeLayout_status).getBackground();
		// The status panel's background is compared as an exact ARGB int.
		assertEquals(0xFF42FF42, panel.getColor());
	}

	@Test
	public void wrongPinShowsInvalid() throws Exception {
		ScreenSerialPin screen = openWithStatus("1234", "0123456780", "Invalid PIN or Serial Number");
		assertEquals("", text(screen, R.id.screen_serial_pin_balance));
	}

	@Test
	public void expiredAndInactiveCards() throws Exception {
		openWithStatus("2345", "2345678901", "Card Expired");
		openWithStatus("3456", "3456789012", "Invalid Card");
	}

	private static List<CardStatus> parse(String reply) {
		final List<CardStatus> shown = new ArrayList<CardStatus>();
		// An anonymous subclass captures each display call; onPostExecute runs directly on the
		// test thread, so no request is made.
		new ReadCardStatusJSONFeedTask() {
			@Override
			protected void display(CardStatus cardStatus) {
				shown.add(cardStatus);
			}
		}.onPostExecute(reply);
		return shown;
	}

	@Test
	public void replyParsing() {
		// Code "0" with "Success" gives CARD_CODE_SUCCESS, FundsLeft 12.5 becomes 12.5f and Active
		// 7 is the ordinal of CARD_EXPIRED.
		CardStatus status = parse("{\"d\":{\"CurrencyCode\":\"USD\",\"FundsLeft\":12.5,\"Active\":7,"
				+ "\"Result\":{\"Code\":\"0\",\"Description\":\"Success\"}}}").get(0);
		assertEquals(CardStatusCodeTypes.CARD_CODE_SUCCESS, status.getCode());
		assertEquals("USD", status.getCurrencyCode());
		assertEquals(12.5f, status.getFundsLeft(), 0.001f);
		assertEquals(CardStatusActiveTypes.CARD_EXPIRED, status.getActive());

		// Code 10 is an auth failure whatever the Description; with no Active, optInt's -1 maps to
		// CARD_UNKNOWN.
		status = parse("{\"d\":{\"Result\":{\"Code\":\"10\",\"Description\":\"Bad PIN\"}}}").get(0);
		assertEquals(CardStatusCodeTypes.CARD_CODE_AUTH_FAILURE, status.getCode());
		assertEquals(CardStatusActiveTypes.CARD_UNKNOWN, status.getActive());

		// Code 0 without the exact "Success" falls to CARD_CODE_UNKNOWN, and Active 9 is past the
		// enum, so CARD_UNKNOWN.
		status = parse("{\"d\":{\"Active\":9,\"Result\":{\"Code\":\"0\",\"Description\":\"Done\"}}}").get(0);
		assertEquals(CardStatusCodeTypes.CARD_CODE_UNKNOWN, status.getCode());
		assertEquals(CardStatusActiveTypes.CARD_UNKNOWN, status.getActive());

		// An empty reply fails in the JSONObject constructor and a "d" without Result fails in
		// getJSONObject; both skip display, leaving the list empty.
		assertEquals(0, parse("").size());
		assertEquals(0, parse("{\"d\":{}}").size());
	}
}
