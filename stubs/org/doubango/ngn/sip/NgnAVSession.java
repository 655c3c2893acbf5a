/* Stand-in for the doubango NGN SIP stack (not served by any registry): no media and no SIP
 * traffic, only the state of the call as the call screen sees it. */
package org.doubango.ngn.sip;

import org.doubango.ngn.media.NgnMediaType;

/**
 * An outgoing audio or video call. At most one call is under way at a time.
 */
public class NgnAVSession {
	private static NgnAVSession sActiveSession;

	private String mRemotePartyUri;

	/** The media type is not kept: the stand-in carries no media. */
	public static NgnAVSession createOutgoingSession(NgnMediaType mediaType) {
		return new NgnAVSession();
	}

	/** The call under way, or null. */
	public static synchronized NgnAVSession getActiveSession() {
		return sActiveSession;
	}

	public boolean makeCall(String remoteUri) {
		synchronized (NgnAVSession.class) {
			// A second call is refused while one is under way, unlike the NGN stack, which keeps
			// several sessions in a map.
			if (sActiveSession != null) {
				return false;
			}
			mRemotePartyUri = remoteUri;
			sActiveSession = this;
			return true;
		}
	}

	public boolean hangUpCall() {
		synchronized (NgnAVSession.class) {
			if (sActiveSession != this) {
				return false;
			}
			sActiveSession = null;
			return true;
		}
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}
}
