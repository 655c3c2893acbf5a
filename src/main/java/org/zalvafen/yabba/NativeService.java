/*
 * Broadcasts ACTION_STATE_EVENT with "started" true each time it is started while the engine
 * reports started, and refuses binding.
 */
package org.zalvafen.yabba;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the Engine. Once the engine has started, it broadcasts ACTION_STATE_EVENT with
 * "started" set to true.
 */
public class NativeService extends Service {
	public static final String ACTION_STATE_EVENT = NativeService.class.getCanonicalName() + ".ACTION_STATE_EVENT";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Engine.getInstance().isStarted()) {
			Intent event = new Intent(ACTION_STATE_EVENT);
			event.putExtra("started", true);
			sendBroadcast(event);
		}
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
