/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.media;

public enum NgnMediaType {
	Audio,
	AudioVideo
}
