/*
 * Shows the about screen, filling the app-version text from a string resource with the version
 * name from yabba.getVersionName().
 */
package org.zalvafen.yabba.Screens;

import android.os.Bundle;
import android.widget.TextView;

import org.zalvafen.yabba.R;
import org.zalvafen.yabba.yabba;

public class ScreenAbout extends BaseScreen {
	private static final String TAG = ScreenAbout.class.getCanonicalName();

	public ScreenAbout() {
		super(SCREEN_TYPE.ABOUT_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_about);

		TextView appVersionTextView = (TextView)findViewById(R.id.screen_about_textview_app_version);
		String versionStr = getString(R.string.string_app_version);
		// The resource string acts as a format pattern, so the version name appears only where
		// that pattern has a specifier for it.
		appVersionTextView.setText(String.format(versionStr, yabba.getVersionName()));
	}

	
}
