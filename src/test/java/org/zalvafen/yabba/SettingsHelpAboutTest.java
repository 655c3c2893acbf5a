/*
 * Checks that the advanced-settings mobile-data box is written to the configuration when the
 * screen pauses and read back when the screen opens again. It checks that the Help email button
 * wraps a mailto intent in a chooser, with a subject naming the app and Android versions plus any
 * stored serial. It also checks that About shows the version.
 */
package org.zalvafen.yabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zalvafen.yabba.TestSupport.nextScreen;
import static org.zalvafen.yabba.TestSupport.open;
import static org.zalvafen.yabba.TestSupport.text;

import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.zalvafen.yabba.Screens.ScreenAbout;
import org.zalvafen.yabba.Screens.ScreenAdvancedSettings;
import org.zalvafen.yabba.Screens.ScreenHelp;

/** Advanced settings, Help and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpAboutTest {

	@Test
	public void mobileDataBoxIsSavedWhenTheScreenPauses() {
		// The controller is kept, unlike with TestSupport.open, so the test can drive the pause
		// that is expected to save the box.
		ActivityController<ScreenAdvancedSettings> controller = Robolectric.buildActivity(ScreenAdvancedSettings.class).setup();
		((CheckBox) controller.get().findViewById(R.id.screen_advanced_settings_mobiledata_checkBox)).setChecked(true);
		// Only pause is driven, so the value must already be in the configuration at that point,
		// not only after stop or destroy.
		controller.pause();
		assertTrue(TestSupport.config().getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false));
		// A new screen instance shows that the box is loaded from the stored flag, not kept in the
		// old view.
		assertTrue(((CheckBox) open(ScreenAdvancedSettings.class).findViewById(R.id.screen_advanced_settings_mobiledata_checkBox)).isChecked());
	}

	/**
	 * Each call clicks on a fresh Help screen and consumes one started intent, so it can run twice
	 * in one test.
	 */
	private static String emailSubject() {
		open(ScreenHelp.class).findViewById(R.id.screen_help_email_button).performClick();
		Intent chooser = nextScreen();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:support@helpdesk.example", mail.getDataString());
		return mail.getStringExtra(Intent.EXTRA_SUBJECT);
	}

	@Test
	public void helpEmailSubjectNamesTheVersionsAndAStoredSerial() {
		String versions = "Yabba App Version 1.0: Android Version " + Build.VERSION.RELEASE;
		assertEquals(versions, emailSubject());
		// Once a card with serial 1234 is stored, the same subject is expected to gain the suffix
		// ": Serial 1234".
		TestSupport.storeCard("1234", "0123456789");
		assertEquals(versions + ": Serial 1234", emailSubject());
	}

	@Test
	public void aboutShowsTheVersion() {
		assertEquals("Version 1.0", text(open(ScreenAbout.class), R.id.screen_about_textview_app_version));
	}
}
