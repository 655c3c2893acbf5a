/*
 * Checks the Get a Card flow on ScreenSerialPin against the card server rule: filled fields, SIP
 * registration, the no-cards, no-network and failed-request dialogs, and GetACardJSONFeedTask's
 * mapping of reply codes.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zalvafen.yabba.TestSupport.await;
import static org.zalvafen.yabba.TestSupport.dialogMessage;
import static org.zalvafen.yabba.TestSupport.open;
import static org.zalvafen.yabba.TestSupport.text;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalvafen.yabba.Screens.ScreenSerialPin;

import java.util.ArrayList;
import java.util.List;

/** Get a Card on Serial & PIN from the card server stand-in, and the reply's parsing. */
@RunWith(RobolectricTestRunner.class)
public class GetACardTest {
	@Rule
	public final TestSupport.CardServerRule cardServer = new TestSupport.CardServerRule();

	@Test
	public void getACardFillsTheNextStockCardUntilNoneIsLeft() throws Exception {
		ScreenSerialPin screen = open(ScreenSerialPin.class);
		// The click handler is called directly, with a null view.
		screen.getACardButtonClicked(null);
		// The first card fills PIN 5001000001 and serial 5001, then the status turns Connected and
		// SIP registers; the second gives serial 5002 and the third finds none left.
		await(() -> text(screen, R.id.screen_serial_pin_editText_pinnumber).equals("5001000001"));
		assertEquals("5001", text(screen, R.id.screen_serial_pin_editText_serialnumber));
		await(() -> text(screen, R.id.screen_serial_pin_status).equals("Connected"));
		assertTrue(Engine.getInstance().getSipService().isRegistered());

		screen.getACardButtonClicked(null);
		await(() -> text(screen, R.id.screen_serial_pin_editText_serialnumber).equals("5002"));
		screen.getACardButtonClicked(null);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Due to demand there are currently no online cards available. Please try again later.", dialogMessage());
	}

	@Test
	public void withoutNetworkShowsNoNetwork() {
		// The no-network dialog is checked without await, so it must appear synchronously from the
		// click.
		TestSupport.network(-1);
		open(ScreenSerialPin.class).getACardButtonClicked(null);
		assertEquals("No network connection.", dialogMessage());
	}

	@Test
	public void aFailedRequestShowsAnErrorAndFreesTheFields() throws Exception {
		// The rule's after() is called before the request, so the request fails; the error dialog
		// shows and the serial field is enabled again.
		cardServer.after();
		ScreenSerialPin screen = open(ScreenSerialPin.class);
		screen.getACardButtonClicked(null);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("An unexpected error has occurred. Please try again later.", dialogMessage());
		assertTrue(screen.findViewById(R.id.screen_serial_pin_editText_serialnumber).isEnabled());
	}

	/**
	 * Builds the reply by concatenation, so arguments must not hold quotes or backslashes; get(0)
	 * throws if display was never called.
	 */
	private static GetACardResultCode parse(String code, String description, String pin, String serial) {
		final List<Card> shown = new ArrayList<Card>();
		new GetACardJSONFeedTask() {
			@Override
			protected void display(Card card) {
				shown.add(card);
			}
		}.onPostExecute("{\"d\":{\"PIN\":\"" + pin + "\",\"SerialNo\":\"" + serial + "\",\"Result\":{\"Code\":\""
				+ code + "\",\"Description\":\"" + description + "\"}}}");
		return shown.get(0).getGetACardResultCode();
	}

	@Test
	public void resultCodes() {
		// Code 0 with "Success" and a ten-digit PIN succeeds; PIN "99x" gives
		// CANT_GET_SERIAL_OR_PIN; codes 30 and 80 map to no cards left and limit exceeded; Code 0
		// with "Pending" is unknown.
		assertEquals(GetACardResultCode.GETACARD_SUCCESS, parse("0", "Success", "9999999999", "5001"));
		assertEquals(GetACardResultCode.GETACARD_CANT_GET_SERIAL_OR_PIN, parse("0", "Success", "99x", "5001"));
		assertEquals(GetACardResultCode.GETACARD_NO_CARDS_LEFT, parse("30", "No cards", "", ""));
		assertEquals(GetACardResultCode.GETACARD_EXCEEDED_CARDS_LIMIT, parse("80", "Limit", "", ""));
		assertEquals(GetACardResultCode.GETACARD_UNKNOWN, parse("0", "Pending", "", ""));
	}
}
