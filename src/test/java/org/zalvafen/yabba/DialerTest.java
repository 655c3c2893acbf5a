/*
 * Drives ScreenTabDialer's keys and an outgoing call through ScreenAV. validDialer stores the
 * active card 1234, registers SIP and waits for the balance, which the keys need before they type;
 * the tests then check the number field, the started screens and the call session.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.zalvafen.yabba.TestSupport.await;
import static org.zalvafen.yabba.TestSupport.nextScreen;
import static org.zalvafen.yabba.TestSupport.open;
import static org.zalvafen.yabba.TestSupport.text;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.doubango.ngn.sip.NgnAVSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvafen.yabba.Screens.ScreenAV;
import org.zalvafen.yabba.Screens.ScreenTabDialer;

/** The dialer's keys and an outgoing call through the call screen. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	@Rule
	public final TestSupport.CardServerRule cardServer = new TestSupport.CardServerRule();

	/** The dialer for the active card 1234, once its status says the card is valid. */
	private static ScreenTabDialer validDialer() throws Exception {
		TestSupport.storeCard("1234", "0123456789");
		Engine.getInstance().getSipService().register(TestSupport.app());
		ScreenTabDialer dialer = open(ScreenTabDialer.class);
		await(() -> text(dialer, R.id.screen_tab_dialer_balance).equals("Balance $12.50"));
		return dialer;
	}

	private static void press(ScreenTabDialer dialer, int... keys) {
		for (int key : keys) {
			dialer.findViewById(key).performClick();
		}
	}

	/** The word that a key shows beside its shape. */
	private static String word(ScreenTabDialer dialer, int key) {
		// Reads child 1 of the key's ViewGroup, so it depends on the word sitting second in the
		// key layout.
		return ((TextView) ((ViewGroup) dialer.findViewById(key)).getChildAt(1)).getText().toString();
	}

	@Test
	public void keysInsertAtTheCursor() throws Exception {
		ScreenTabDialer dialer = validDialer();
		assertEquals("Call", word(dialer, R.id.screen_tab_dialer_button_audio));
		assertEquals("Delete", word(dialer, R.id.screen_tab_dialer_button_del));
		EditText number = dialer.findViewById(R.id.screen_tab_dialer_editText_number);
		// 1, 2, 3 give "123"; with the cursor after "12", delete removes the 2, giving "13" with
		// the cursor after "1"; a long press on 0 inserts "+" there and * and # follow it, giving
		// "1+*#3".
		press(dialer, R.id.screen_tab_dialer_button_1, R.id.screen_tab_dialer_button_2, R.id.screen_tab_dialer_button_3);
		assertEquals("123", number.getText().toString());
		number.setSelection(2);
		press(dialer, R.id.screen_tab_dialer_button_del);
		assertEquals("13", number.getText().toString());
		dialer.findViewById(R.id.screen_tab_dialer_button_0).performLongClick();
		press(dialer, R.id.screen_tab_dialer_button_star, R.id.screen_tab_dialer_button_sharp);
		assertEquals("1+*#3", number.getText().toString());
	}

	@Test
	public void callKeyPlacesTheCallAndHangUpEndsIt() throws Exception {
		ScreenTabDialer dialer = validDialer();
		// Dialling 5551234 and pressing the call key clears the number field and starts ScreenAV.
		press(dialer, R.id.screen_tab_dialer_button_5, R.id.screen_tab_dialer_button_5, R.id.screen_tab_dialer_button_5,
				R.id.screen_tab_dialer_button_1, R.id.screen_tab_dialer_button_2, R.id.screen_tab_dialer_button_3,
				R.id.screen_tab_dialer_button_4, R.id.screen_tab_dialer_button_audio);
		assertEquals("", text(dialer, R.id.screen_tab_dialer_editText_number));
		Intent call = nextScreen();
		assertEquals(ScreenAV.class.getName(), call.getComponent().getClassName());

		ScreenAV av = open(ScreenAV.class, call);
		// The remote URI is sip:5551234@ followed by the realm that the configuration holds.
		assertEquals("sip:5551234@sip.voip-service.example", text(av, R.id.view_call_trying_textView_remote));
		// While the call is active a digit key reopens ScreenAV instead of typing.
		press(dialer, R.id.screen_tab_dialer_button_9);
		assertEquals(ScreenAV.class.getName(), nextScreen().getComponent().getClassName());

		// Hanging up must clear the active session and finish the screen.
		av.findViewById(R.id.view_call_trying_imageButton_hang).performClick();
		assertNull(NgnAVSession.getActiveSession());
		assertTrue(av.isFinishing());
	}

	@Test
	public void keysStopOnceTheStoredPinIsTooShort() throws Exception {
		ScreenTabDialer dialer = validDialer();
		// Storing a three-digit PIN and registering again turns the dialer's status invalid once
		// idle() has run the pending work; keys then type nothing.
		TestSupport.storeCard("1234", "012");
		Engine.getInstance().getSipService().register(TestSupport.app());
		TestSupport.idle();
		assertEquals("Invalid PIN or Serial Number", text(dialer, R.id.screen_tab_dialer_status));
		press(dialer, R.id.screen_tab_dialer_button_1);
		assertEquals("", text(dialer, R.id.screen_tab_dialer_editText_number));
	}

	@Test
	public void withoutACardKeysDoNothing() {
		// No card is stored, so the status is invalid straight away, without waiting.
		ScreenTabDialer dialer = open(ScreenTabDialer.class);
		assertEquals("Invalid PIN or Serial Number", text(dialer, R.id.screen_tab_dialer_status));
		press(dialer, R.id.screen_tab_dialer_button_1);
		assertEquals("", text(dialer, R.id.screen_tab_dialer_editText_number));
	}
}
