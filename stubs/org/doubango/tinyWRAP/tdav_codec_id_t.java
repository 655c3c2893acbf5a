/* Stand-in for the doubango tinyWRAP native binding (not served by any registry): the members that
 * Yabba calls. */
package org.doubango.tinyWRAP;

public enum tdav_codec_id_t {
	/**
	 * Only one codec is declared, unlike the tinyWRAP enum, which lists every codec.
	 */
	tdav_codec_id_pcma(1 << 4);

	private final int mValue;

	tdav_codec_id_t(int value) {
		mValue = value;
	}

	public int swigValue() {
		return mValue;
	}
}
