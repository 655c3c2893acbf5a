/* Stand-in for the doubango NGN SIP stack (not served by any registry): no SIP traffic, only the
 * registration state and its events as the app sees them. */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnSipSession.ConnectionState;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;

/**
 * Registers with the stored IMPI and password: with both present it reaches REGISTRATION_OK, else
 * REGISTRATION_NOK.
 */
public class NgnSipService implements INgnSipService {
	private final Context mContext;
	private final INgnConfigurationService mConfigurationService;
	private ConnectionState mState = ConnectionState.NONE;

	public NgnSipService(Context context, INgnConfigurationService configurationService) {
		mContext = context;
		mConfigurationService = configurationService;
	}

	@Override
	public boolean register(Context context) {
		String impi = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
		String password = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
		setState(ConnectionState.CONNECTING, NgnRegistrationEventTypes.REGISTRATION_INPROGRESS);
		if (NgnStringUtils.isNullOrEmpty(impi) || NgnStringUtils.isNullOrEmpty(password)) {
			setState(ConnectionState.TERMINATED, NgnRegistrationEventTypes.REGISTRATION_NOK);
			return false;
		}
		// Here registration succeeds before register returns, with no server involved; doubango
		// only sends the REGISTER request and reports the result later through its registration
		// events.
		setState(ConnectionState.CONNECTED, NgnRegistrationEventTypes.REGISTRATION_OK);
		return true;
	}

	@Override
	public boolean unRegister() {
		if (!isRegistered()) {
			return false;
		}
		setState(ConnectionState.TERMINATING, NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS);
		setState(ConnectionState.TERMINATED, NgnRegistrationEventTypes.UNREGISTRATION_OK);
		return true;
	}

	@Override
	public boolean stopStack() {
		mState = ConnectionState.TERMINATED;
		return true;
	}

	@Override
	public boolean isRegistered() {
		return mState == ConnectionState.CONNECTED;
	}

	@Override
	public ConnectionState getRegistrationState() {
		return mState;
	}

	private void setState(ConnectionState state, NgnRegistrationEventTypes eventType) {
		mState = state;
		Intent intent = new Intent(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(eventType));
		mContext.sendBroadcast(intent);
	}
}
