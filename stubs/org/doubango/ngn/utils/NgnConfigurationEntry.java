/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.utils;

/**
 * Keys of the settings store, and the defaults that count as not configured.
 */
public class NgnConfigurationEntry {
	public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME";
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";
	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_USE_3G = "NETWORK_USE_3G";
	public static final String MEDIA_CODECS = "MEDIA_CODECS";
	public static final String GENERAL_AUTOSTART = "GENERAL_AUTOSTART";

	public static final String DEFAULT_IDENTITY_IMPI = NgnStringUtils.emptyValue();
	public static final String DEFAULT_IDENTITY_PASSWORD = NgnStringUtils.emptyValue();
}
