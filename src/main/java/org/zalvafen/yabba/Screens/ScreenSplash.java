/*
 * Splash screen that starts the engine on a background thread and waits for the engine's state
 * broadcast. When that broadcast reports started, it opens ScreenHome if credentials are stored or
 * ScreenWelcome if not, turns on autostart, and finishes. The receiver lives from onCreate to
 * onDestroy.
 */
package org.zalvafen.yabba.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.zalvafen.yabba.AppConfig;
import org.zalvafen.yabba.Engine;
import org.zalvafen.yabba.NativeService;
import org.zalvafen.yabba.R;

public class ScreenSplash extends BaseScreen {
	private static String TAG = ScreenSplash.class.getCanonicalName();
	
	private final Engine mEngine;

	private BroadcastReceiver mBroadCastRecv;
	/**
	 * Set as a side effect of isConfigured.
	 */
	private String serialNumber;
	private String pinNumber;
	
	public ScreenSplash() {
		super(SCREEN_TYPE.SPLASH_T, TAG);
		mEngine = Engine.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.screen_splash);

		Log.d(TAG, "onCreate");
		
		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				Log.d(TAG, "onReceive()");
				
				// Engine events
				if (NativeService.ACTION_STATE_EVENT.equals(action)) {
					// State events without started set to true are ignored, and the splash stays
					// up.
					if(intent.getBooleanExtra("started", false)){
						if(isConfigured())
						    mScreenService.show(ScreenHome.class);
						else
							mScreenService.show(ScreenWelcome.class);
					    // Autostart is enabled on either branch, after the next screen has been
					    // chosen.
					    getEngine().getConfigurationService().putBoolean(NgnConfigurationEntry.GENERAL_AUTOSTART, true);
					    // Finishing triggers onDestroy, which unregisters this receiver.
					    finish();
				    }
				}	
			}
		};
		
		// Register for Engine events
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NativeService.ACTION_STATE_EVENT);
		registerReceiver(mBroadCastRecv, intentFilter);
	}
	
	@Override
	protected void onDestroy(){
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
		}

		super.onDestroy();
	}

	@Override
	protected void onResume(){
		super.onResume();
		final Engine engine = getEngine();
		
		Log.d(TAG, "onResume");

        // Starting the engine off the UI thread keeps the splash responsive. The isStarted check
        // inside means a resume with the engine already running does nothing.
        Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!engine.isStarted()){
					Log.d(TAG, "Starts the engine from the splash screen");
					engine.start();
				}				
			}
        });
        thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
	
	protected boolean isConfigured() {
		serialNumber = getEngine().getConfigurationService().getString(
				NgnConfigurationEntry.IDENTITY_IMPI,
				NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
		pinNumber = getEngine().getConfigurationService().getString(
				NgnConfigurationEntry.IDENTITY_PASSWORD,
				NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
		// Uses the same rule as ScreenRecharge: both values must be non-null and at least the
		// AppConfig lengths.
		return !((serialNumber == null) || (serialNumber.length() < AppConfig.SERIAL_LENGTH)
				|| (pinNumber == null) || (pinNumber.length() < AppConfig.PIN_LENGTH));
	}
}
