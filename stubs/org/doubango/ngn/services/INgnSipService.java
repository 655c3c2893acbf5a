/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.sip.NgnSipSession;

/**
 * Registration of the stored identity. Each change of state is broadcast as a registration event.
 */
public interface INgnSipService {
	boolean register(Context context);
	boolean unRegister();
	boolean stopStack();
	boolean isRegistered();
	NgnSipSession.ConnectionState getRegistrationState();
}
