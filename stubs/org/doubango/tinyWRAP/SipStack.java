/* Stand-in for the doubango tinyWRAP native binding (not served by any registry): the members that
 * Yabba calls. */
package org.doubango.tinyWRAP;

public class SipStack {
	private static int sCodecs;

	/** Keeps the codecs that the next calls offer. */
	public static boolean setCodecs_2(int codecs) {
		// The codecs are only kept in a static field, unlike tinyWRAP, which hands them to native
		// code through JNI.
		sCodecs = codecs;
		return true;
	}
}
