/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.utils;

public class NgnStringUtils {
	public static String emptyValue() {
		return "";
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
