/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.services;

/**
 * Settings store of the SIP stack. A value that is put is stored at once; commit() writes all to
 * disk and says whether that succeeded.
 */
public interface INgnConfigurationService {
	String getString(String entry, String defaultValue);
	boolean getBoolean(String entry, boolean defaultValue);
	void putString(String entry, String value);
	void putBoolean(String entry, boolean value);
	void putInt(String entry, int value);
	boolean commit();
}
