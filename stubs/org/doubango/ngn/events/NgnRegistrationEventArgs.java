/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carried under NgnEventArgs.EXTRA_EMBEDDED by each ACTION_REGISTRATION_EVENT broadcast.
 */
public class NgnRegistrationEventArgs extends NgnEventArgs {
	public static final String ACTION_REGISTRATION_EVENT = "org.doubango.ngn.events.ACTION_REGISTRATION_EVENT";

	private final NgnRegistrationEventTypes mType;

	public NgnRegistrationEventArgs(NgnRegistrationEventTypes type) {
		mType = type;
	}

	public NgnRegistrationEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType.name());
	}

	public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<NgnRegistrationEventArgs>() {
		public NgnRegistrationEventArgs createFromParcel(Parcel in) {
			return new NgnRegistrationEventArgs(NgnRegistrationEventTypes.valueOf(in.readString()));
		}

		public NgnRegistrationEventArgs[] newArray(int size) {
			return new NgnRegistrationEventArgs[size];
		}
	};
}
