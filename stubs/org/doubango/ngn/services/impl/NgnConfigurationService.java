/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.doubango.ngn.services.INgnConfigurationService;

/**
 * Keeps the settings in the application's SharedPreferences, so they outlive the screen and the
 * app.
 */
public class NgnConfigurationService implements INgnConfigurationService {
	private static final String PREFERENCES_NAME = "ngn_configuration";

	private final SharedPreferences mPreferences;

	public NgnConfigurationService(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public String getString(String entry, String defaultValue) {
		return mPreferences.getString(entry, defaultValue);
	}

	@Override
	public boolean getBoolean(String entry, boolean defaultValue) {
		return mPreferences.getBoolean(entry, defaultValue);
	}

	@Override
	public void putString(String entry, String value) {
		// In this stub each put is applied at once; doubango collects puts in one editor, so they
		// are readable only after commit().
		mPreferences.edit().putString(entry, value).apply();
	}

	@Override
	public void putBoolean(String entry, boolean value) {
		mPreferences.edit().putBoolean(entry, value).apply();
	}

	@Override
	public void putInt(String entry, int value) {
		mPreferences.edit().putInt(entry, value).apply();
	}

	@Override
	public boolean commit() {
		return mPreferences.edit().commit();
	}
}
