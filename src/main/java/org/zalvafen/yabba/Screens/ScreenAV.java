/*
 * Call screen tied to the active NgnAVSession: onCreate finishes at once when no call is under
 * way, and otherwise shows the remote URI and wires the hang-up button. The static makeCall and
 * checkAndSwitchToActiveCall open this screen through ScreenService after placing a call or when
 * one is already active.
 */
package org.zalvafen.yabba.Screens;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.zalvafen.yabba.Engine;
import org.zalvafen.yabba.R;

/**
 * Call screen: shows the remote party and the call's state, and hangs up.
 */
public class ScreenAV extends BaseScreen {
	private static final String TAG = ScreenAV.class.getCanonicalName();

	/**
	 * Read once in onCreate; the hang-up listener acts on this session.
	 */
	private NgnAVSession mAVSession;

	public ScreenAV() {
		super(SCREEN_TYPE.AV_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_av);

		mAVSession = NgnAVSession.getActiveSession();
		if (mAVSession == null) {
			Log.d(TAG, "onCreate: no call under way");
			// Returning here leaves the views unfilled and the hang-up button without a listener.
			finish();
			return;
		}
		((TextView) findViewById(R.id.view_call_trying_textView_remote)).setText(mAVSession.getRemotePartyUri());
		((TextView) findViewById(R.id.view_call_trying_textView_info)).setText(R.string.string_call_outgoing);
		findViewById(R.id.view_call_trying_imageButton_hang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hangs up before finishing, so the session ends as the screen closes.
				mAVSession.hangUpCall();
				finish();
			}
		});
	}

	/**
	 * Places an outgoing call to sip:number@realm, with the stored realm, and shows the call
	 * screen.
	 */
	public static boolean makeCall(String number, NgnMediaType mediaType) {
		final Engine engine = Engine.getInstance();
		// An unset realm gives NgnStringUtils.emptyValue(), which goes into the URI as it is.
		final String realm = engine.getConfigurationService().getString(NgnConfigurationEntry.NETWORK_REALM,
				NgnStringUtils.emptyValue());
		final NgnAVSession avSession = NgnAVSession.createOutgoingSession(mediaType);
		// For number 5551234 and realm R the URI is sip:5551234@R; the call screen opens only when
		// makeCall returns true.
		if (!avSession.makeCall("sip:" + number + "@" + realm)) {
			Log.e(TAG, "makeCall: failed to call " + number);
			return false;
		}
		return engine.getScreenService().show(ScreenAV.class);
	}

	/** Shows the call screen while a call is under way, and says whether it did. */
	public static boolean checkAndSwitchToActiveCall() {
		if (NgnAVSession.getActiveSession() == null) {
			return false;
		}
		return Engine.getInstance().getScreenService().show(ScreenAV.class);
	}
}
