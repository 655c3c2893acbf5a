/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.sip;

public class NgnSipSession {
	public enum ConnectionState {
		NONE,
		CONNECTING,
		CONNECTED,
		TERMINATING,
		TERMINATED
	}
}
