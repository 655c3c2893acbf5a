/*
 * Checks recharge: the Serial & PIN button opens ScreenRecharge, the recharge button opens
 * ScreenCreditcardRecharge with a payment URL carrying a GUID and loads it in the WebView, and the
 * button's enabled state follows the stored card's status and the network. enabledRecharge stores
 * the active card 1234, registers SIP, opens ScreenRecharge and waits for the button to enable.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvafen.yabba.TestSupport.await;
import static org.zalvafen.yabba.TestSupport.dialogMessage;
import static org.zalvafen.yabba.TestSupport.nextScreen;
import static org.zalvafen.yabba.TestSupport.open;
import static org.zalvafen.yabba.TestSupport.text;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvafen.yabba.Screens.ScreenCreditcardRecharge;
import org.zalvafen.yabba.Screens.ScreenRecharge;
import org.zalvafen.yabba.Screens.ScreenSerialPin;

/** Recharge from Serial & PIN, the recharge screen and the credit-card page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	@Rule
	public final TestSupport.CardServerRule cardServer = new TestSupport.CardServerRule();

	/** The recharge button for the active card 1234, once its status has enabled it. */
	private static Button enabledRecharge() throws Exception {
		TestSupport.storeCard("1234", "0123456789");
		Engine.getInstance().getSipService().register(TestSupport.app());
		Button recharge = open(ScreenRecharge.class).findViewById(R.id.screen_recharge_button_recharge);
		await(recharge::isEnabled);
		return recharge;
	}

	@Test
	public void serialPinRechargeOpensRecharge() throws Exception {
		TestSupport.storeCard("1234", "0123456789");
		ScreenSerialPin screen = open(ScreenSerialPin.class);
		await(() -> text(screen, R.id.screen_serial_pin_status).equals("Connected"));
		screen.findViewById(R.id.screen_serial_pin_recharge_button).performClick();
		assertEquals(ScreenRecharge.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void rechargeOpensThePaymentPageForTheIssuedGuid() throws Exception {
		Button recharge = enabledRecharge();
		recharge.performClick();
		// The payment page starts after a background request, so the test waits until an activity
		// has been started.
		await(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
		Intent page = nextScreen();
		assertEquals(ScreenCreditcardRecharge.class.getName(), page.getComponent().getClassName());
		String website = page.getStringExtra("website");
		// The website must be CREDIT_CARD_PAYMENT_URL, with its dots escaped for the regex, then
		// ?guid= and 36 characters of lowercase hex digits and dashes.
		assertTrue(website, website.matches(AppConfig.CREDIT_CARD_PAYMENT_URL.replace(".", "\\.") + "\\?guid=[0-9a-f-]{36}"));

		WebView webView = open(ScreenCreditcardRecharge.class, page).findViewById(R.id.screen_creditcard_recharge_webview);
		// The credit-card screen loads exactly the URL it was given in the "website" extra.
		assertEquals(website, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void rechargeTurnsOffForACardThatIsNoLongerActive() throws Exception {
		Button recharge = enabledRecharge();
		// Storing the card 2345 and sending a connectivity broadcast makes the screen recheck the
		// status, which disables the button; a second broadcast and idle() show that it stays
		// disabled.
		TestSupport.storeCard("2345", "2345678901");
		TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> !recharge.isEnabled());
		TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
		assertFalse(recharge.isEnabled());
	}

	@Test
	public void withoutSerialOrPinRechargeStaysDisabled() {
		ScreenRecharge screen = open(ScreenRecharge.class);
		assertFalse(screen.findViewById(R.id.screen_recharge_button_recharge).isEnabled());
		// Calling the handler directly while the button is disabled still reports the missing
		// serial or PIN.
		screen.rechargeButtonClicked(null);
		assertEquals("Serial or PIN not set.", dialogMessage());
	}

	@Test
	public void offlineWithoutMobileDataShowsWifiDialog() {
		// With only mobile data, the check fails unless NETWORK_USE_3G is stored as true, so the
		// screen adds a fragment tagged "wifi".
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		ScreenRecharge screen = open(ScreenRecharge.class);
		assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("wifi"));
	}
}
