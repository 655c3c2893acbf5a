/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.events;

import android.os.Parcelable;

public abstract class NgnEventArgs implements Parcelable {
	public static final String EXTRA_EMBEDDED = "org.doubango.ngn.events.EXTRA_EMBEDDED";

	@Override
	public int describeContents() {
		return 0;
	}
}
